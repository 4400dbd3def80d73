/*
 * An empty marker type with no fields or methods, so it carries no data.
 */
package com.lorvebex.aitipstero.ui;

public class HideBetGenEvent {
}
