/* Stand-in of the host platform: a named piece of metadata. */
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
