// Stand-in for the User Messaging Platform's FormError (com.google.android.ump); never produced here.
package com.google.android.ump;

public class FormError {
}
