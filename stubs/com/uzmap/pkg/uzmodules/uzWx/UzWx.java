// Stand-in for the host engine's WeChat module: it holds the page's mini-program callback.
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {
    /** The callback a page set for a mini program opening the app; null until one is set. */
    public static UZModuleContext miniToApp;
}
