/*
 * Implements ok1 without adding any fields, constructors or methods of its own.
 */
package app.dispatch3;

import yads.ok1;

public final class NoOpFeature implements ok1 {
}
