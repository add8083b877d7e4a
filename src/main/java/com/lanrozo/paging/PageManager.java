/*
 * Builds the on-screen layout for a panel page and tracks what that page needs at run time.
 * addPageLayout divides the display into a grid from the page's row and column counts. It turns
 * each page element into a view through an ElementFactory and registers the views with
 * StartApplicationLaunch. Drawer pages are nested by calling addPageLayout again. While it builds,
 * it fills the instance's device set, feedback id list and feedback view lists.
 * checkGatewayConnections and checkGatewayConnectionsWithoutReConnect turn the device set into a
 * gateway status colour, and activateFeedbacks uses the feedback ids. Home entrances run at most
 * once after a gateway check when setExecuteHomeEntrances has armed them, and cleanUpViews and
 * clearPanelInformation reset the accumulated state.
 */
package com.lanrozo.paging;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.R;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.BackgroundImage;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.Drawer;
import com.lanrozo.data.panel.Executable;
import com.lanrozo.data.panel.FeedbackElement;
import com.lanrozo.data.panel.Gesture;
import com.lanrozo.data.panel.Gestures;
import com.lanrozo.data.panel.HasExecutableCommands;
import com.lanrozo.data.panel.InteractsWithDevice;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.TextFeedback;
import com.lanrozo.data.panel.VolumeFeedback;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.data.panel.modules.ConductorModule;
import com.lanrozo.datamanager.ImageManager;
import com.lanrozo.feedbacks.DeviceFeedback;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.modules.ConductorFactory;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.BackgroundImageLayoutContainer;
import com.lanrozo.view.containers.DrawerLayoutContainer;
import com.lanrozo.view.containers.FeedBackViewContainer;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.lanrozo.view.elements.ElementFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The view container list below is static, so containers from every instance and from every nested
 * drawer call collect there until cleanUpViews destroys them and swaps in a new list.
 */
public class PageManager {

	/**
	 * Orientation labels taken by addPageLayout; every drawer page built below is passed
	 * PAGE_PORTRAIT.
	 */
	public static final String PAGE_LANDSCAPE="landscape";
	public static final String PAGE_PORTRAIT="portrait";
	
	//현재 화면으면서, 현재 기기와 orientation을 참조하여, 현재 페이지 정보를 로딩한다. 

	private static Collection<PageElementViewContainer> viewContainers = new ArrayList<PageElementViewContainer>();

	/**
	 * The launching activity, used to run page and home entrances and to record entrances in its
	 * pageEntrances map.
	 */
	private StartApplicationLaunch context;
	private String pageEntranceName = "";

	/**
	 * Layout size in pixels, recomputed on every addPageLayout call, including the nested drawer
	 * calls; drawer sizes are percentages of these.
	 */
	private int width;

	private int height;

	/**
	 * Replaced on each addPageLayout call with a factory holding that page's cell size.
	 */
	private ElementFactory viewElementsFactory;

	/**
	 * Devices referenced by the current page, filled by addPageLayout, refreshDevices and
	 * addPanelDevice, and read by both gateway checks; a HashSet collapses duplicates, and entries
	 * with id -1 are dropped by validatePanelDevice.
	 */
	private final HashSet<Device> panelDevices;

	/**
	 * Device feedback ids seen on the page; activateFeedbacks activates exactly these and
	 * deactivates every other feedback.
	 */
	private final List<Long> activeFeedbacks; 
	private final List<FeedBackViewContainer> activeVolumeFeedbacks;
	private final List<FeedBackViewContainer> activeTextFeedbacks;

	private boolean pageHasConductor;
	/**
	 * Set false when a check starts its gateway tasks, and true once the last result has been read
	 * or there were no tasks.
	 */
	public static boolean doneCheckingGatewayConnections = false;

	private static final String LOG_TAG = PageManager.class.getSimpleName();

	/**
	 * Guard against overlapping gateway checks: while true, both check methods return
	 * DO_NOT_UPDATE. Only checkGatewayConnections and resetConnectThreads clear it.
	 */
	private boolean connecting = false;	

	/**
	 * One-shot flag: set by setExecuteHomeEntrances and cleared by executeEntrances after it runs
	 * the home entrances.
	 */
	private boolean executeHomeEntrance = false;

	private boolean executePageEntrances = false;
	
	private int screenSize;
		
	public PageManager(StartApplicationLaunch activityContext){
		super();
		this.context = activityContext;
		this.panelDevices = new HashSet<Device>();
		this.activeFeedbacks= new ArrayList<Long>();
		this.activeVolumeFeedbacks= new ArrayList<FeedBackViewContainer>();
		this.activeTextFeedbacks= new ArrayList<FeedBackViewContainer>();
		this.pageHasConductor = false;
	}
	
	/**
	 * Arms the home entrances to run when the next gateway check finishes; getDrawerPage calls
	 * this for every drawer page it loads.
	 */
	public void setExecuteHomeEntrances(){
		this.executeHomeEntrance = true;
		this.executePageEntrances = true;
	}
	
	/**
	 * For each command sent to a device marked for volume control, the name "Volume Up" or "Volume
	 * Down" (case ignored) makes the whole element the target of that hardware button. A later
	 * element with the same name replaces an earlier one, and commands whose recipient id has no
	 * device are skipped.
	 */
	public static void setUseForVolumeControlCommands(HasExecutableCommands execCommands) {
		for(Executable execCommand : execCommands.getExecutableCommands()){
			Device device = getAllDevices().getDevice(execCommand.getCommandInformation().getRecpientID());
			if(device != null) {
				if(device.getUseForVolumeControl()){
					String c = ((Command)execCommand).getName();
					
					if(c.equalsIgnoreCase("Volume Up")) {
						StartApplicationLaunch.volumeUpHardButton = execCommands;
						continue;
					}
					if(c.equalsIgnoreCase("Volume Down")) {
						StartApplicationLaunch.volumeDownHardButton = execCommands;
						continue;
					}
				}

			}	
		}
	}
	
	/**
	 * Asks the data manager for the devices model from devices.xml on each call;
	 * setUseForVolumeControlCommands calls it once per command.
	 */
	public static Devices getAllDevices(){
		return (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
	}	

	
	/**
	 * Returns a new RelativeLayout holding background images, conductor views, element views and
	 * drawers, in that order of adding, so later children draw above earlier ones. With isDrawer
	 * true the page gets no black background and its own drawer elements are not expanded, so
	 * drawers nest one level only.
	 */
	public RelativeLayout addPageLayout(String orientation, Page page, 
			final Context context, boolean isDrawer, boolean hasActionbar) {
		
		// Width comes from the main layout's visible rectangle; height comes from the display
		// height minus the title bar.
		Rect rect = Utility.getDisplayRealEstate(StartApplicationLaunch.mainLayout);
		
		String MANUFACTURER = Build.MANUFACTURER;
		String MODEL        = Build.MODEL;
		
		this.height = Utility.getDisplayHeight() - Utility.getTitleBarHeight();
		this.width = rect.right - rect.left;
		
		StartApplicationLaunch.isCalledFromBackPressOrLink = false;
		
		// Held as floats so the cell sizes below use float division rather than integer division.
		float rows = page.getNumberOfRows(); //세로칸수
		float cols = page.getNumberOfColumns(); //가로칸수
		// For example, a 1280 px width with 8 columns gives 160 px cells. With hasActionbar, the
		// top margin is taken from the height before dividing by rows.
		float cellWidth = (float) this.width / cols;		
		float cellHeight;
		
		
		cellHeight = (float) this.height / rows;
		// For example, height 720, top margin 48 and 6 rows give (720 - 48) / 6 = 112 px cells
		// instead of 120.
		if(hasActionbar) {
			cellHeight = ((float) this.height - (float)Utility.getTopMargin()) / rows;
		}
		
	
		RelativeLayout layout = new RelativeLayout(context);
		// Only top-level pages are painted black; drawer content keeps no background colour of its
		// own.
		if(!isDrawer) {
			layout.setBackgroundColor(Color.BLACK);
		}
	
		List<BackgroundImage> bkImages = new ArrayList<BackgroundImage>();
		
		// BackgroundImage
		if(page.getPageImages() != null && page.getPageImages().getBackgroundImage() != null) {
			// Sized to the full list, null entries included; setBackgroundImage fills it from
			// index 0, one slot per image it manages to load.
			Rect bounds[] = new Rect[page.getPageImages().getBackgroundImage().size()];
			
			
			for(int i = 0 ; i < page.getPageImages().getBackgroundImage().size() ; i++) {
				BackgroundImage bkImage = page.getPageImages().getBackgroundImage().get(i);				
				
				// Null entries are left out, so the container only ever sees real images.
				if(bkImage != null) {
					bkImages.add(bkImage);
				}	
			}
			
			// Background images get height / rows as the cell height even when hasActionbar
			// shrinks element cells. They also get cellWidth before the clamp to 1 below.
			BackgroundImageLayoutContainer bkContainer = 
				new BackgroundImageLayoutContainer(layout, bkImages, cellWidth, height / rows, width, height, bounds, page.getNumberOfRows(), page.getNumberOfColumns());
			setBackgroundImage(bkContainer);
			StartApplicationLaunch.addBackgroundImageLayout(bkContainer);
		}
		
		layout.setLayoutParams(new ViewGroup.LayoutParams(this.width, this.height));
		
	    // Keeps cells at least one pixel for the element factory when a zero or tiny display size
	    // is reported.
	    if(cellWidth < 1 ) cellWidth = 1; 
		if(cellHeight < 1 ) cellHeight = 1;
		viewElementsFactory = new ElementFactory(context, cellWidth,
				cellHeight, hasActionbar);

		// Reset before the scan so a page rebuilt after losing its conductor modules does not keep
		// a stale true.
		page.pageHasConductor = false;
		
		// First pass: conductors are created before any element view, one per vendor.
		// getPanelConductor returns an existing conductor for the vendor, so a second module of
		// the same vendor, or a later page, reuses it.
		for (PageElement element : page.getPageElements()) {
			if(element instanceof AutomationModule && ((AutomationModule) element).requiresConductor()){
				//If a conductor is required we would add this to the page manager for execution.
				page.pageHasConductor = true;
				//Check if conductor exists for vendor

				String vendor = ((AutomationModule)element).getVendor();

				PageElementViewContainer conductorViewController = StartApplicationLaunch.getPanelConductor(vendor);
				
				if (conductorViewController == null) {
					// The conductor is built from an empty attribute map and the module's command,
					// then tagged with the module's vendor.
					ConductorModule conductorModuleController = new ConductorModule(new HashMap<String,String>(), ((AutomationModule)element).getCommand());
					conductorModuleController.setVendor(vendor);
					PageElementViewContainer container = 
						viewElementsFactory.getElementView(conductorModuleController);

					if(container != null && container.getView() != null) {
						//Add to element view, containers, and to page layout
						viewContainers.add(container);
						layout.addView(container.getView());

						// Registered by vendor so later pages find it through getPanelConductor
						// until cleanConductorFromPanel clears it.
						StartApplicationLaunch.addPanelConductors(vendor, (JavascriptModuleViewContainer) container);
					}
				}
			}
		}

		// Second pass: one view per element, plus the bookkeeping that the gateway checks and
		// feedback activation read later.
		for (PageElement element : page.getPageElements()) {
			//Set up volume hard buttons, if requiring hard buttons volume control, else use on screen. 
			if(HasExecutableCommands.class.isInstance(element)) {
				setUseForVolumeControlCommands(HasExecutableCommands.class.cast(element));

			}
			PageElementViewContainer container = 
				viewElementsFactory.getElementView(element);

			// A null container or view adds nothing to the layout, but the checks below still run
			// for the element.
			if(container != null && container.getView() != null) {
				//Add to element view, containers, and to page layout
				viewContainers.add(container);
				layout.addView(container.getView());
				
				StartApplicationLaunch.addPanelElements(container);
			}

			//We would like to track all device ids contained in a page, to see the status
			//of their contained gateways.
			if(InteractsWithDevice.class.isInstance(element)){
				panelDevices.addAll(((InteractsWithDevice)element).getDevices());
			}

			//We are tracking all device_feedback ids, they are active on this page.
			//So that all others can be deactivated on main thread.
			if(FeedbackElement.class.isInstance(element)){
				activeFeedbacks.addAll(((FeedbackElement)element).getDeviceFeedbacksId());
			}

			// Recorded only if the factory returned a FeedBackViewContainer; a null container
			// fails isInstance and is skipped.
			if(TextFeedback.class.isInstance(element) && FeedBackViewContainer.class.isInstance(container)){
				activeTextFeedbacks.add( (FeedBackViewContainer)container);
			}

			if(VolumeFeedback.class.isInstance(element) && FeedBackViewContainer.class.isInstance(container)){
				activeVolumeFeedbacks.add((FeedBackViewContainer)container);
			}

			// Handled only on a top-level page; inside a drawer page a drawer element is ignored.
			if (Drawer.class.isInstance(element) && !isDrawer) {
				//Based on the position of the drawer (bottom, top, left, right), add a drawer of that type 
				//to our page, and call addPageLayout again for the drawer's page.

				Drawer e = (Drawer) element;
				LayoutInflater factory = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// A page number of -1 adds nothing for this drawer.
				if(e.getPageNumber() != -1) {
					// page number
					Page drawerPage = getDrawerPage(e, context.getResources().getConfiguration().orientation);

					// Any non-null entrance on the drawer page runs at once, before the drawer's
					// own layout is built.
					if(drawerPage.getEntrance() != null) {
						this.context.executePageEntrance(drawerPage);
					}
					
					// 15 dp converted to pixels, for example 30 px at density 2.0. An unpinned
					// drawer starts with that size, a pinned one with 0.
					float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());

					int initContentWidth = 0;
					if(e.getPinned()) {
						initContentWidth = 0 ;
					} else {
						initContentWidth = (int)px ;
					}
					
					 // An open drawer adds its percentage of the height for top or bottom and of
					 // the width for left or right. For example, 30% of 720 is 216, so an unpinned
					 // drawer gets 246 px; the compound assignment truncates to int.
					 if(e.getInitiallyOpen()) {
						 if(e.getPosition().equals("bottom") || e.getPosition().equals("top")) {
								initContentWidth += (e.getPercentage() / 100.0) * this.height;
							} else {
								initContentWidth += (e.getPercentage() / 100.0) * this.width;
							}
					 }

					// Each position builds the drawer page's layout recursively, inflates the
					// matching drawer, and sizes it by initContentWidth along the edge axis with
					// fill parent across. It is aligned to that parent edge, raised above the
					// page's elements, and registered with the activity.
					if(e.getPosition().equals("left")) {
						RelativeLayout content = addPageLayout(PAGE_PORTRAIT, drawerPage , context, true, true);
						// Inflated without attaching to the parent, so it is added below with
						// explicit layout params.
						CustomSlidingDrawer lSlidingDrawer = (CustomSlidingDrawer)factory.inflate(R.layout.left_drawer, layout, false);
						LinearLayout lLayout = (LinearLayout) lSlidingDrawer.findViewById(R.id.content);
						
						lSlidingDrawer.setDrawerAttribute(e.getInitiallyOpen(), e.getPinned(), e.getPercentage());
						lLayout.addView(content);
						
						//drawer type을 left, right, upper,lower로 결정한다.
						RelativeLayout.LayoutParams relLayparams = new RelativeLayout.LayoutParams(initContentWidth, ViewGroup.LayoutParams.FILL_PARENT);
						relLayparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						layout.addView(lSlidingDrawer, relLayparams);
						// Raised so the drawer draws over element views added after it in later
						// loop passes.
						layout.bringChildToFront(lSlidingDrawer);
						
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(lSlidingDrawer, e));
					} else if(e.getPosition().equals("top")) {
						RelativeLayout content = addPageLayout(PAGE_PORTRAIT, drawerPage , context, true, true);
						CustomSlidingDrawer lSlidingDrawer = (CustomSlidingDrawer)factory.inflate(R.layout.top_drawer, layout, false);
						LinearLayout lLayout = (LinearLayout) lSlidingDrawer.findViewById(R.id.content);
						
						lSlidingDrawer.setDrawerAttribute(e.getInitiallyOpen(), e.getPinned(), e.getPercentage());
						lLayout.addView(content);
						// For a top drawer, initContentWidth becomes the drawer's height.
						RelativeLayout.LayoutParams relLayparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, initContentWidth);
						relLayparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layout.addView(lSlidingDrawer, relLayparams);
						layout.bringChildToFront(lSlidingDrawer);
						
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(lSlidingDrawer, e));

					} else if(e.getPosition().equals("bottom")) {
						// Unlike the other positions, the bottom drawer's page is laid out with
						// hasActionbar false, so its cell height is not reduced by the top margin.
						RelativeLayout content = addPageLayout(PAGE_PORTRAIT, drawerPage , context, true, false);
						CustomSlidingDrawer lSlidingDrawer = (CustomSlidingDrawer)factory.inflate(R.layout.bottom_drawer, layout, false);
						LinearLayout lLayout = (LinearLayout) lSlidingDrawer.findViewById(R.id.content);
						
						lSlidingDrawer.setDrawerAttribute(e.getInitiallyOpen(), e.getPinned(), e.getPercentage());
						lLayout.addView(content);
						RelativeLayout.LayoutParams relLayparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, initContentWidth);
						relLayparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						layout.addView(lSlidingDrawer, relLayparams);
						layout.bringChildToFront(lSlidingDrawer);
						
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(lSlidingDrawer, e));
					} else if(e.getPosition().equals("right")) {
						
						RelativeLayout content = addPageLayout(PAGE_PORTRAIT, drawerPage , context, true, true);

						CustomSlidingDrawer lSlidingDrawer = 
							(CustomSlidingDrawer)factory.inflate(R.layout.right_drawer, layout, false);
						LinearLayout lLayout = (LinearLayout) lSlidingDrawer.findViewById(R.id.content);
						
						lSlidingDrawer.setDrawerAttribute(e.getInitiallyOpen(), e.getPinned(), e.getPercentage());
						lLayout.addView(content);
						// For a right drawer, initContentWidth is its width, aligned to the right
						// edge.
						RelativeLayout.LayoutParams relLayparams = new RelativeLayout.LayoutParams(initContentWidth, ViewGroup.LayoutParams.FILL_PARENT);
						relLayparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						layout.addView(lSlidingDrawer, relLayparams);
						layout.bringChildToFront(lSlidingDrawer);
					
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(lSlidingDrawer, e));
					} else if(e.getPosition().equals("top")) {
						
						RelativeLayout content = addPageLayout(PAGE_PORTRAIT, drawerPage , context, true, true);
						CustomSlidingDrawer lSlidingDrawer = (CustomSlidingDrawer)factory.inflate(R.layout.top_drawer, layout, false);
						LinearLayout lLayout = (LinearLayout) lSlidingDrawer.findViewById(R.id.content);

						lSlidingDrawer.setDrawerAttribute(e.getInitiallyOpen(), e.getPinned(), e.getPercentage());
						lLayout.addView(content);
						
						RelativeLayout.LayoutParams relLayparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, initContentWidth);

						relLayparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layout.addView(lSlidingDrawer,relLayparams);
						layout.bringChildToFront(lSlidingDrawer);
						
						StartApplicationLaunch.addDrawerLayout(new DrawerLayoutContainer(lSlidingDrawer, e));


					}
				}
			}

		}

		return layout;
	}
	
	/**
	 * Stacks the loaded images into one LayerDrawable and uses it as the layout background. Each
	 * image is centred in the cell area it spans, using insets measured from each edge of a width
	 * x height box.
	 */
	public static void setBackgroundImage(BackgroundImageLayoutContainer bkContainer) {
		RelativeLayout layout = bkContainer.getLayout();
		List<BackgroundImage> bkImages = bkContainer.getBackgroundImages();
		float cellWidth = bkContainer.getCellWidth();
		float cellHeight = bkContainer.getCellHeight();
		int width = bkContainer.getWidth();
		int height = bkContainer.getHeight();
		Rect[] bounds = bkContainer.getBounds();

		int index = 0;
		
		// set the background image;
        final ImageManager imgManager = GlobalApplication.imageManager;
		
        ArrayList<BitmapDrawable> drawables = new ArrayList<BitmapDrawable>();
        for(BackgroundImage bkImage : bkImages) {
        	
        	long imageId = bkImage.getImageId();
        	String imageName = bkImage.getImageName();
        	// Images without a name or without a bitmap in the image manager are skipped. index
        	// only advances for images that are added, so bounds[i] always matches drawables[i].
        	if(imageName != null && imageName.length() != 0) {
        		
        		Bitmap image = imgManager.getImage(imageId);
        		if(image != null) {
        			BitmapDrawable imageBitmap = new BitmapDrawable(image);
        			
        			drawables.add(imageBitmap);
                                
        			// Half the spare room in the spanned area. Example: a bitmap 200 px wide
        			// across 2 columns of 160 px gives (320 - 200) / 2 = 60.
        			float widthpad = (bkImage.getWidth() * cellWidth - imageBitmap.getBitmap().getWidth()) / 2.0f;
        			float heightpad = (bkImage.getHeight() * cellHeight - imageBitmap.getBitmap().getHeight()) / 2.0f;

        			float right;
        			float left;
        			float bottom;
        			float top;

        			if(!(widthpad < 0) && !(heightpad < 0)) {
        				// Right inset is the total grid width minus the end of the span, plus the
        				// padding. With 8 columns, column 1 and the numbers above: left is 160 +
        				// 60 = 220 and right is 1280 - 480 + 60 = 860, and 220 + 200 + 860 = 1280.
        				right = (bkContainer.getNumberOfColumns() * cellWidth) - ((bkImage.getWidth() + bkImage.getColumn()) *  cellWidth) + widthpad;
        				left = (bkImage.getColumn() * cellWidth) + widthpad;
        				bottom = (bkContainer.getNumberOfRows() * cellHeight) - ((bkImage.getHeight() + bkImage.getRow()) * cellHeight) + heightpad;
					top = (bkImage.getRow() * cellHeight) + heightpad;
        			}
					else {  // Image is larger than requested space.
					right = (bkContainer.getNumberOfColumns() * cellWidth) - ((bkImage.getWidth() + bkImage.getColumn()) *  cellWidth) + widthpad;
        				left = (bkImage.getColumn() * cellWidth) + widthpad;
        				bottom = (bkContainer.getNumberOfRows() * cellHeight) - ((bkImage.getHeight() + bkImage.getRow()) * cellHeight) + heightpad;
					top = (bkImage.getRow() * cellHeight) + heightpad;
						// An image taller than its span starts at its row's top. If the bottom
						// inset was not negative, the inset is recomputed so top, bitmap height
						// and bottom add up to the grid height.
						if(heightpad < 0) {  // Image is larger than requested space.
        						top = (bkImage.getRow() * cellHeight);
							if(!(bottom < 0)) {
							bottom = (bkContainer.getNumberOfRows() * cellHeight) - top - imageBitmap.getBitmap().getHeight();
							}
						}

						// Example: a 400 px bitmap across 2 columns of 160 px gives widthpad -40.
						// Left becomes 160, and right becomes 1280 - 160 - 400 = 720 instead of
						// 760.
						if(widthpad < 0) {  // image is larger than requested space.
    						left = (bkImage.getColumn() * cellWidth);
						if(!(right < 0)) {
							right = (bkContainer.getNumberOfColumns() * cellWidth) - left - imageBitmap.getBitmap().getWidth();
						}
						}
					}
	
        			bounds[index++] = new Rect((int)left, (int)top, (int)right, (int)bottom);	
        		}
        	}
        }
		
		// When no image could be loaded, the layout's current background is left as it is.
		if (drawables == null || drawables.size() == 0) {
			return;
		}
		
		Drawable[] drawableLayers = new Drawable[drawables.size()];
		drawables.toArray(drawableLayers);

        // Insert them into a LayerList
        LayerDrawable bkDrawables = new LayerDrawable(drawableLayers);
        
        // Insets are measured inside this box, so it must match the layout size the bounds were
        // computed for.
        Rect drawBounds = new Rect(0, 0, width, height);
        bkDrawables.setBounds(drawBounds);
        
        for (int i = 0; i < drawables.size(); i++) {
        	int left = bounds[i].left;
        	int top = bounds[i].top;
        	int right = bounds[i].right;
        	int bottom = bounds[i].bottom;
           	// Layer i is the i-th loaded image, and its inset is the rectangle computed for it
           	// above.
           	bkDrawables.setLayerInset(i, left, top, right, bottom);
        	
        }
        
        layout.setBackgroundDrawable(bkDrawables);

	}
	
	/**
	 * Lets the next gateway check run even if connecting was left true.
	 */
	public void resetConnectThreads(){
		 connecting = false;
		
	}

		
	
	/**
	 * Returns the live set, not a copy; changes by callers affect the gateway checks.
	 */
	public HashSet<Device> getPanelDevices(){
		return this.panelDevices;
	}
	
	public void clearPanelDevices(){
		this.panelDevices.clear();
	}
	/**
	 * Validates that the device listed in the page manager
	 * exists within our data base. If it's not present it is
	 * removed from the panel devices.
	 * @param d
	 */
	public Boolean validatePanelDevice(Device d){
		Boolean ret = true;
		// -1 marks a device not found in the data. Removal changes panelDevices, which is why
		// callers loop over a copy.
		if(d.getId() == -1){
			panelDevices.remove(d);
			ret = false;
		}
		return ret;
	}
	
	public boolean isConnecting(){
		return connecting;
	}

	/**
	 * Returns DO_NOT_UPDATE if a check is already running. It returns WHITE when there are no panel
	 * devices or no linked gateways, RED when no gateway connected, and GREEN when every panel
	 * device's gateway is connected. Otherwise it returns YELLOW. The call blocks until every
	 * gateway task finishes.
	 */
	public int checkGatewayConnections(){

		Log.v(LOG_TAG, "Check Gateway Connections");
		int ret = NotificationHandler.GatewayNotification.WHITE;
		// A check is already in progress, so nothing is touched and the caller is told not to
		// update.
		if(connecting) {
			ret = NotificationHandler.GatewayNotification.DO_NOT_UPDATE;
		} else {
			connecting = true;
			
			//We need to check all the gateways associated to a panel device. 
			Set<Gateway> gatewaySet = new HashSet<Gateway>();
			
			Collection<GatewayConnectThread> connectionThreads = new ArrayList<GatewayConnectThread>();
	
			//When the panel device list is empty this loop is not executing. 
			//Iterates over a copy, since invalid devices are removed from panelDevices.
			for(Device d: new ArrayList<Device>(panelDevices)) {
				if(validatePanelDevice(d)){
					Path path = d.getPath();
					if(path != null && path.isLinked()){
						gatewaySet.add(path.getGateway());
					}
				
				} 
			}
			
			for(Gateway gateway : gatewaySet) {
				connectionThreads.add(new GatewayConnectThread(gateway,15000));
			}
			
		
	
			int numberConnected = 0 ;
	
			doneCheckingGatewayConnections  = false;
			try {
				int gatewayNumberChecked = 0;
				// invokeAll blocks until every task has finished, and returns the futures in the
				// collection's iteration order.
				List<Future<ConnectionStatus>> results = GlobalApplication.executorService.invokeAll(connectionThreads);
				// With no gateways, entrances run directly on this thread instead of being posted.
				if(results.size() == 0) {
					doneCheckingGatewayConnections = true;
					executeEntrances();
				}
				
				for(Future<ConnectionStatus> result : results) {
					// The task is already done, so get does not wait; it throws ExecutionException
					// if the task threw.
					ConnectionStatus status = result.get();
					
					if (status.equals(ConnectionStatus.CONNECTED)) {
						numberConnected++;				
					} else {
						Log.w("IRULE_GATEWAY_CONNECTION", "Failed to Connect");
					}
					
					gatewayNumberChecked++;
					
					// The count reaches the set size only on the last result. Entrances are then
					// posted to the main handler 100 ms later.
					if(gatewayNumberChecked == gatewaySet.size()) {
						doneCheckingGatewayConnections = true;
						
						StartApplicationLaunch.handler.postDelayed(new Runnable() {
							public void run() {
								executeEntrances();	
							}
						}, 100);
					}
				}
				
			} catch (InterruptedException e1) {
				// If a task threw or the wait was interrupted, the loop stops here.
				// doneCheckingGatewayConnections stays false and no entrances are scheduled by
				// this call.
				Log.d("IRULE_GATEWAY_CONNECTION", "Failed to Connect", e1);
			} catch (ExecutionException e1) {
				Log.d("IRULE_GATEWAY_CONNECTION", "Failed to Connect", e1);
			}
	
	
			int numberDeviceConnected = 0 ;
			//Move through the devices and see which
			//ones should be enabled/disabled
			if (numberConnected == gatewaySet.size()){
				for(Device d : new ArrayList<Device>(panelDevices)){
					if(validatePanelDevice(d)){
						Path path = d.getPath();
						if(path != null && path.isLinked() && 
								path.getGateway().getConnectionStatus() == ConnectionStatus.CONNECTED){
							numberDeviceConnected ++ ; 
						} 
						
					}
				}
			
			}
	
			connecting = false;
	
	
			// GREEN needs every remaining device to sit on a connected, linked gateway; a device
			// with no linked path keeps the count short and gives YELLOW.
			if(!(panelDevices == null || panelDevices.size() == 0 || gatewaySet.size() == 0)){
	
				if(numberConnected == 0){
					ret = NotificationHandler.GatewayNotification.RED;
				}
				else if(panelDevices.size() == numberDeviceConnected){
					ret = NotificationHandler.GatewayNotification.GREEN;
				}
				else ret = NotificationHandler.GatewayNotification.YELLOW;
			}
		}

		return ret;
	}

	/**
	 * Runs the home entrances at most once per arming; the flag is cleared after the call.
	 */
	private void executeEntrances(){
		if(this.executeHomeEntrance){
			this.context.executeHomeEntrances();
			this.executeHomeEntrance = false;
		}
	}
	
	/**
	 * Checks the connection status of the gateways of the panel devices
	 * without reconnecting them.
	 * @return int
	 */
	public int checkGatewayConnectionsWithoutReConnect(){
		// Reads each gateway's last known status without starting connect tasks and without
		// setting connecting. Devices rather than gateways are counted, so RED means no device
		// sits on a connected gateway.
		int ret = NotificationHandler.GatewayNotification.WHITE;
		
		if(connecting) {
			ret = NotificationHandler.GatewayNotification.DO_NOT_UPDATE;
		} else {
			//We need to check all the gateways associated to a panel device. 
			Set<Gateway> gatewaySet = new HashSet<Gateway>();
			
			// No devices gives WHITE.
			if(panelDevices == null || panelDevices.size() == 0) return ret;
				
			int numberDeviceConnected=0;
			for(Device d: new ArrayList<Device>(panelDevices)) {
				if(validatePanelDevice(d)){
					Path path = d.getPath();
					if(path != null && path.isLinked()){
						gatewaySet.add(path.getGateway());
						if(path.getGateway().getConnectionStatus() == ConnectionStatus.CONNECTED)
							numberDeviceConnected++;
					}
				} 
			}
			// Devices whose paths are all unlinked also give WHITE.
			if(gatewaySet.size() == 0) return ret;
	
			if(numberDeviceConnected == 0){
				ret = NotificationHandler.GatewayNotification.RED;
			}
			else if(panelDevices.size() == numberDeviceConnected){
				ret = NotificationHandler.GatewayNotification.GREEN;
			}
			else ret = NotificationHandler.GatewayNotification.YELLOW;
}
		return ret;
	}

	

	/**
	 * Adds devices from every element container registered with StartApplicationLaunch; it only
	 * adds and never removes.
	 */
	public void refreshDevices(){
		for(PageElementViewContainer container : StartApplicationLaunch.panelElementViewContainer){
			Class<InteractsWithDevice> c = InteractsWithDevice.class;
			Object element = container.getElement();
			if(c.isInstance(element))
				panelDevices.addAll(((InteractsWithDevice)element).getDevices());
		}
	}
	
	/**
	 * Only gestures that have at least one executable command and a name contribute their devices.
	 */
	public void refreshDevices(Panel panel){
		//rather get the gestures themselves, that are on the panel.
		
		Gestures gestures = panel.getGestures();
		Gesture aGesture = null;
		int i =0;
		for(i=0; i < gestures.getGesture().size(); i++){
			aGesture= gestures.getGesture().get(i);	
			if(aGesture.getExecutableCommands() == null || aGesture.getExecutableCommands().size() <=0 || aGesture.getName() == null) continue;
			panelDevices.addAll(aGesture.getDevices());
		}
	}
	
	/**
	 * Clears the per-page lists but not the static view containers or conductors; cleanUpViews
	 * releases those.
	 */
	public void clearPanelInformation(){
		//Remove all the map entries that we are holding. 
		StartApplicationLaunch.panelElementViewContainer.clear();
		panelDevices.clear();
		activeFeedbacks.clear();
		activeTextFeedbacks.clear();
		activeVolumeFeedbacks.clear();
	}
	
	/**
	 * Returns the live lists, which clearPanelInformation empties.
	 */
	public List<FeedBackViewContainer> getTextFeedBackViews(){
		return this.activeTextFeedbacks;
	}
	
	public List<FeedBackViewContainer> getVolumeFeedBackViews(){
		return this.activeVolumeFeedbacks;
	}

	/**
	 * This method goes through our feedbacks.xml, activating
	 * the feedbacks active on this page and deactivating
	 * all others.
	 */
	public void activateFeedbacks(){
		// Does nothing when the feedback model cannot be loaded; otherwise every feedback in it is
		// either activated or deactivated.
		Feedbacks feedbacks = (Feedbacks)GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class, "feedbacks.xml");
		if(feedbacks != null) {
			for(DeviceFeedback f: feedbacks.getDeviceFeedback()) {
				if(this.activeFeedbacks.contains(f.getId())){
					f.activate();
					
				} else {
					f.deactivate();
				
				}
			}
		}
	}
	 
	public Page getDrawerPage(Drawer e, int orientation) {
		Rect rect = Utility.getDisplayRealEstate(StartApplicationLaunch.mainLayout);
		
		// The panel is found by name, then loaded from "panel" + id + ".xml".
		String panelId = InitApplication.getPanelId(e.getPanelName());
		String panelFile = "panel" + panelId + ".xml";
		
		Panel panel = (Panel)GlobalApplication.dataManager.getDataObjectModelById(panelId, Panel.class, panelFile);
		Page returnPage = new Page();

		// Only ORIENTATION_PORTRAIT (1) and SCREEN_ORIENTATION_REVERSE_PORTRAIT (9) pick portrait
		// pages. Every other value picks landscape.
		// getPageNumber is used as a list index.
		if(orientation != Configuration.ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			// The page number is used directly as a list index, so a number outside the list makes
			// get throw IndexOutOfBoundsException.
			returnPage = panel.getLandscapePages().getPage().
				get(e.getPageNumber());
		} else {
			returnPage = panel.getPortraitPages().getPage().
				get(e.getPageNumber());
		}

		//문서 실제의 Page내용들이 붙어있는게 아니어서, 이렇게 붙여주어야 한다.
		returnPage.setParentPanel(panel);

		// Entrances that are null or "none" (case ignored) are not recorded. Otherwise the page
		// name is appended to that entrance's list, once per call, so repeated calls add repeated
		// names.
		if(returnPage.getEntrance() != null && !returnPage.getEntrance().equalsIgnoreCase("none")){
			if(!context.pageEntrances.containsKey(returnPage.getEntrance())){
				ArrayList<String> entrancePageList = new ArrayList<String>();
				entrancePageList.add(returnPage.getName());
				context.pageEntrances.put(returnPage.getEntrance(),entrancePageList);
			}
			else{
				ArrayList<String> entrancePageList = context.pageEntrances.get(returnPage.getEntrance());
				entrancePageList.add(returnPage.getName());
			}
		}
		
		setExecuteHomeEntrances();
		
		return returnPage;
	}
	
	public void addPanelDevice(Device d){
		this.panelDevices.add(d);
	}
	
	/**
	 * Destroys every container collected by every addPageLayout call, drawers included, then drops
	 * all conductors before starting a new empty list.
	 */
	public void cleanUpViews() {
		for (PageElementViewContainer container : viewContainers) {
			container.destroy();
		}
		
		cleanConductorFromPanel();
		
		viewContainers = new ArrayList<PageElementViewContainer>();
	}
	
	/**
	 * Clears the conductor services and the activity's registered conductors, so the next
	 * addPageLayout creates new conductors for each vendor it needs.
	 */
	public void cleanConductorFromPanel(){
		ConductorFactory.clearAllServices();
		StartApplicationLaunch.clearPanelConductors();	
	}

}
