/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.melnerio.managers;

 public final class ManageMoreMenu_MembersInjector
   {
   }
