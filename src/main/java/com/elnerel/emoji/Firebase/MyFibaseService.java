/*
 * Firebase messaging service subclass that overrides nothing from its base class.
 */
package com.elnerel.emoji.Firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFibaseService extends FirebaseMessagingService {


    public MyFibaseService() {

    }

}
