package app.sip;

import app.billing.SessionHelper;

import logging.AppLogger;

/**
 * An entry point of the activity component, for SipController.
 */
public interface SipControllerEntryPoint {
    SessionHelper useful();

    AppLogger writeLog();
}
