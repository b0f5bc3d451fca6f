/*
 * Stand-in for the sibling module's vacation apply constants: the properties of a vacation bill
 * (wtabm_vaapply) that a calculation request is built from.
 */
package kd.wtc.wtbs.wtabm.common.constants;

public interface VaApplyConstants {

    String VABILL_PROPERTIES = "id,billno,parentid";
}
