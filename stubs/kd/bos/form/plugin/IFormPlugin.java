/* Stand-in for the platform's form plug-in: the page code that callbacks and events return to. */
package kd.bos.form.plugin;

public interface IFormPlugin {
}
