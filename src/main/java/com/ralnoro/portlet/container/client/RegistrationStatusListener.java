/*
 * Package-private interface that declares no methods.
 */
package com.ralnoro.portlet.container.client;

interface RegistrationStatusListener
{
}
