/*
 * Picks a processor for each page element and asks it to build or update that element's view,
 * passing along the app context, cell size and action-bar flag it stores. getElementView walks the
 * shared processor list in order and returns the first container that builds without throwing.
 * onSetVariable first adopts the container's cell size and action-bar flag, so later builds use
 * them, and then hands the change to every processor.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.util.Log;

import com.lanrozo.data.panel.PageElement;
import com.lanrozo.view.containers.PageElementViewContainer;

public class ElementFactory {

  private final static String LOG_TAG = "ELE_FACT";
  private Context appContext = null;
  /**
   * With the no-argument constructor the cell size stays 1, so grid units map one to one to
   * pixels, and appContext stays null.
   */
  private float cellWidth = 1.0f;
  private float cellHeight = 1.0f;
  private boolean hasActionbar = false;
  
  
  public ElementFactory() {
    super();
  }
  
  
  
  public ElementFactory(Context appContext, float cellWidth, float cellHeight, boolean hasActionbar) {
    super();
    this.appContext = appContext;
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
    this.hasActionbar = hasActionbar;
  }



  /**
   * Static, so every factory shares these instances and whatever fields they hold between calls.
   */
  public static final ElementProcessor[] processors = 
    new ElementProcessor[] {
      // order of list is important, move more specialized types up the list
      new ImageElementProcessor(),
      new LabelElementProcessor(),
      new TextFeedbackElementProcessor(),
      new VolumeFeedbackElementProcessor(),
      new UrlElementProcessor(),
      new ConductorModuleElementProcessor(),
      new ModuleElementProcessor()
    };

  /**
   * A processor that throws is logged and skipped, and the search continues with later processors
   * that also match. Null means none matched or all failed; this includes a null element, which no
   * canBuild accepts.
   */
  public PageElementViewContainer getElementView(PageElement element) {
    for (ElementProcessor elementProcessor : processors) {
      if (elementProcessor.canBuild(element)) {
        try {
          return elementProcessor.getViewContainer(element, appContext, cellWidth, cellHeight, hasActionbar);
        } catch (Exception e) {
          Log.w(LOG_TAG, "Error creating element", e);
        }
      }
    }
    return null;
  }
  
  public void onSetVariable(PageElementViewContainer container, String variableName) {
    
    cellWidth = container.getCellWidth();
    cellHeight = container.getCellHeight();
    hasActionbar = container.hasActionbar();
    
    for (ElementProcessor elementProcessor : processors) {
      // Every processor receives the change and filters by element type itself, so one change can
      // be handled by more than one processor.
      elementProcessor.onSetVariable(container, variableName, appContext, cellWidth, cellHeight, hasActionbar);
    }
  }
  
}
