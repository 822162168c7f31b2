/*
 * Stand-in for com.microsoft.windowsazure.messaging.Registration of the Azure Notification Hubs
 * SDK (not served). The stand-in hub never registers, so none is ever made.
 */
package com.microsoft.windowsazure.messaging;

public abstract class Registration {

    public abstract String getRegistrationId();
}
