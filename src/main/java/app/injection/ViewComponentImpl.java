/*
 * View component that holds only the application component and answers to the widget view entry
 * point.
 */
package app.injection;

public final class ViewComponentImpl extends ViewComponentBase implements widget.ViewEntryPoint {

  public final SingletonComponentImpl singletonComponent;

  public ViewComponentImpl(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
  }
}
