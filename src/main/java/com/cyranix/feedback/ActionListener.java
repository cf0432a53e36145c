/*
 * Callbacks through which a prompt reports which of its two answers the user picked.
 */
package com.cyranix.feedback;

/**
 * Told what the user chose in the rate and feedback prompt.
 */
public interface ActionListener {

    void onRateRequested();

    void onFeedbackRequested();
}
