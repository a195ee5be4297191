package com.ixvivio.blackplayerfree;

import app.scanner.SleepTimerState;

/**
 * The free edition's sleep-timer service, the class its manifest declares. SleepTimerActivity
 * starts and binds it; all behaviour is in SleepTimerState.
 */
public class SleepTimerService extends SleepTimerState {
}
