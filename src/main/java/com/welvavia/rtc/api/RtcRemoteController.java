package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;

/**
 * Remote control of another user's screen: ask for control, answer a request, end it, and send
 * modifier flags and keyboard events. Touches on the RtcView of a {@link RemoteControlView} that
 * shows the controlled screen are sent as mouse events once control is granted.
 */
public interface RtcRemoteController {

    /**
     * Sets the callback for remote-control events.
     *
     * @param callback {@link Callback}; null stops the events reaching the app.
     * @return {@link QResult}
     */
    QResult setCallback(Callback callback);

    /**
     * Asks a user for control of his screen. The answer arrives through
     * {@link Callback#onRemoteControlResponse(long, QResult)}.
     *
     * @param userId        the user whose screen is to be controlled.
     * @param needElevation whether elevated rights are asked for on the controlled side.
     * @return {@link QResult}
     */
    QResult requestControl(long userId, boolean needElevation);

    /**
     * Grants the control a user asked for.
     *
     * @param userId the user who asked.
     * @return {@link QResult}
     */
    QResult acceptControl(long userId);

    /**
     * Refuses the control a user asked for.
     *
     * @param userId the user who asked.
     * @return {@link QResult}
     */
    QResult rejectControl(long userId);

    /**
     * Sets the modifier flags sent with the following events.
     *
     * @param userId the controlled user.
     * @param flags  modifier flags.
     * @return {@link QResult}
     */
    QResult setModifierFlags(long userId, int flags);

    /**
     * Ends the control.
     *
     * @param userId the other user.
     * @return {@link QResult}
     */
    QResult cancelControl(long userId);

    /**
     * Sends a keyboard event to the controlled user.
     *
     * @param userId  the controlled user.
     * @param action  the key action.
     * @param keyCode the key code.
     * @return {@link QResult}
     */
    QResult sendKeyboardEvent(long userId, int action, int keyCode);

    /**
     * Remote-control events. Every method has an empty default body.
     */
    interface Callback {
        /**
         * A user asks for control of this screen.
         *
         * @param userId        the user who asks.
         * @param needElevation whether elevated rights are asked for.
         */
        default void onRemoteControlRequest(long userId, boolean needElevation) {
        }

        /**
         * The answer to {@link RtcRemoteController#requestControl(long, boolean)}.
         *
         * @param userId the user who answered.
         * @param result {@link QResult}: OK when control is granted.
         */
        default void onRemoteControlResponse(long userId, QResult result) {
        }

        /**
         * The control has ended.
         *
         * @param userId the other user.
         * @param reason {@link QResult}: why it ended.
         */
        default void onRemoteControlCancelled(long userId, QResult reason) {
        }
    }
}
