// Stand-in for the mail service's MailServiceInterface: the platform's service for sending e-mail.
package com.ralnoro.svcs.mail.client;

public interface MailServiceInterface {
}
