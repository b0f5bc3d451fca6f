/* Stand-in for the platform's dynamic property collection. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicPropertyCollection extends DataEntityPropertyCollection {

    private static final long serialVersionUID = 1L;
}
