package com.melnerio.model;

 /**
  * Declares an empty final class with no fields, constructors or methods.
  */
 public final class ContactClass_MembersInjector
   {
   }
