/*
 * Empty event posted after login or logout so the menu can refresh.
 */
package com.lorvebex.aitipstero.ui.account.events;

public class MenuRefreshEvent {
}
