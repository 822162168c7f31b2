/*
 * Static settings for push registration. RegistrationIntentService passes SenderId to
 * InstanceID.getToken and builds its NotificationHub from HubName and HubListenConnectionString.
 * The fields are not final, so code can reassign them before registration runs.
 */
package com.zenvetia.notification;

public class NotificationSettings {

    public static String SenderId = "YOUR_SENDER_ID";

    public static String HubName = "ExampleNotificationHub";

    // Listen-only access connection string
    public static String HubListenConnectionString = "Endpoint=sb://notification-namespace.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_LISTEN_ACCESS_KEY";

    // Full access connection string
    public static String HubFullAccess = "Endpoint=sb://notification-namespace.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=YOUR_FULL_ACCESS_KEY";

}
