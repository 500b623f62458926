/*
 * Holds the PopHandler that each back stack asks to pop entries.
 */
package app.backstack;

import app.navigation.PopHandler;

abstract class BaseBackStack implements BackStack
{
    PopHandler host;

    BaseBackStack(PopHandler host)
    {
        this.host = host;
    }
}
