/*
 * Empty marker event; its type alone carries the meaning.
 */
package com.lorvebex.aitipstero.storage.events;

public class OnBackPressedEvent {
}
