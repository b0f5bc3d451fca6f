/* Stand-in for the platform's metadata base: a named item. */
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
