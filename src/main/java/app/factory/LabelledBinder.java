/*
 * Pairs a text label with a way to bind a BindTarget.
 */
package app.factory;

import app.binder.BindTarget;

public interface LabelledBinder {
  String getLabel();
  void bind(BindTarget vb);
}
