/* Stand-in for the platform's tab container: remembers which tab page it was asked to show. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {

    private String currentTab;

    public Tab(String key) {
        super(key);
    }

    public void activeTab(String tabKey) {
        this.currentTab = tabKey;
    }

    public String getCurrentTab() {
        return currentTab;
    }
}
