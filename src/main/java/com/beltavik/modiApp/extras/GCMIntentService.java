/*
 * Declares an empty class with no fields or methods.
 */
package com.beltavik.modiApp.extras;

public class GCMIntentService {
}
