package com.taldeno.flashlight.event;

/**
 * The EventBus event type the activities subscribe to.
 */
public class MessageEvent {
}
