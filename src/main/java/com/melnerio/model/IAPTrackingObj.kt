/*
 * Declares an empty class with no fields or methods.
 */
package com.melnerio.model

class IAPTrackingObj
