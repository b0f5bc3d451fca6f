/* Stand-in for the platform's show types: how a form is opened. */
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage
}
