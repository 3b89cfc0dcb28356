/**
 * Stand-in for pjproject's pjsua2 SWIG binding (org.pjsip.pjsua2), for builds and tests where
 * the native libpjsua2 can't run. Plain Java 17, no network, no Android APIs.
 *
 * <p>It holds only the classes and members the app calls, with the binding's shapes (getters and
 * setters, {@code throws Exception} where SWIG declares it), and keeps state the way the library
 * would: libCreate/libInit/libStart/libDestroy order, transports, codecs, accounts, calls and the
 * audio conference bridge. Registration and call progress are reported through the overridden
 * callbacks on a worker thread named "pjsua_0", as pjsua's worker does. There is no remote party:
 * a registrar accepts any credentials (401 without), and a called party rings and answers at once.
 * Errors are thrown as java.lang.Exception with pjsua2's "Title/Code/Description/Location" text.
 */
package org.pjsip.pjsua2;
