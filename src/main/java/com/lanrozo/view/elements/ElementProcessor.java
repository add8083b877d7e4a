/*
 * Base for processors that turn a panel element into a view container. Each instance is bound to
 * one element class that canBuild tests against; subclasses build views in getViewContainer and
 * update existing ones in onSetVariable when a named property changes.
 */
package com.lanrozo.view.elements;

import android.content.Context;

import com.lanrozo.data.panel.PageElement;
import com.lanrozo.view.containers.PageElementViewContainer;

public abstract class ElementProcessor {

  protected Class<?> canBuildClass;
  
  ElementProcessor(Class<?> clazz) {
    this.canBuildClass = clazz;
  }
  
  /**
   * Class.isInstance is false for null, so a null element matches no processor.
   */
  public final boolean canBuild(PageElement element) {
    return canBuildClass.isInstance(element);
  }
  
   
  public abstract PageElementViewContainer getViewContainer(Object element, Context context, float cellWidth, float cellHeight, boolean hasActionbar);
  
  public abstract void onSetVariable(PageElementViewContainer container, String variableName, Context appContext, float cellWidth, float cellHeight, boolean hasActionbar);
  
}
