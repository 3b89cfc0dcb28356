package com.melnerio.model;

 /**
  * Declares a public, non-final class with no fields or methods.
  */
 public class ContactsClass
	{
	}
