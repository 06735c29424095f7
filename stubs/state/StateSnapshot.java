// Stand-in for an androidx.paging internal, under the name that app/paging/CollectorAdapter keeps
// in its reference: a state snapshot (nothing is read from it).
package state;

public class StateSnapshot {
}
