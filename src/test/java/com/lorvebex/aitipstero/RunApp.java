package com.lorvebex.aitipstero;

import org.junit.Test;

/**
 * The README's run command: starts the app against the backend replacement and prints its screen.
 */
public class RunApp extends AppTestCase {

    @Test
    public void run() {
        start();
        System.out.println("\n==== " + top().getClass().getSimpleName() + " ====\n" + screen());
    }
}
