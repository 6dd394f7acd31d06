// Stand-in for the mid-tier's SessionListener: marks a component told when a user session starts and ends; nothing calls it through this type.
package com.ralnoro.midtier.components.events;

public interface SessionListener {
}
