/*
 * Holds one Otto Bus for the whole process. Classes in this package reach it through getInstance.
 */
package com.rallador.assistant.app.information;

import com.squareup.otto.Bus;

public class BusProvider {

    // Can't instantiate this class.
    private BusProvider() {}

    private static final Bus BUS = new Bus();// 取得Bus的对象。

    protected static Bus getInstance() {
        return BUS;
    }
}
