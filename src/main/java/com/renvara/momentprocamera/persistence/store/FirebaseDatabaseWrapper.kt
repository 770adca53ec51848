package com.renvara.momentprocamera.persistence.store

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

/**
 * Gives the use cases a reference into the Firebase Realtime Database.
 */
class FirebaseDatabaseWrapper {

    fun getReference(path: String): DatabaseReference? = FirebaseDatabase.getInstance().getReference(path)
}
