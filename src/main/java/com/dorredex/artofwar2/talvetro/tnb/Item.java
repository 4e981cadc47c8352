/*
 * Adapts a form-item API onto a vertical Android LinearLayout that holds an optional label
 * TextView at index 0, followed by the item's main view. setLabel inserts or removes the label,
 * and setMainView and getMainView find the main view by checking whether index 0 is the label.
 * setLayout turns layout flags into Android gravity for the TextView children. Commands are kept
 * in a Vector without duplicates, and notifyStateChanged forwards to the listener of the
 * containing Screen.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public abstract class Item {

public static final int PLAIN     = 0;
public static final int HYPERLINK = 1;
public static final int BUTTON    = 2;

/**
 * Horizontal flags use the low two bits and vertical flags use bits 4 and 5; CENTER (0x3) and
 * VCENTER (0x30) set both bits of their pair.
 */
public static final int LAYOUT_DEFAULT      = 0x0000;
public static final int LAYOUT_LEFT         = 0x0001; 
public static final int LAYOUT_RIGHT        = 0x0002; 
public static final int LAYOUT_CENTER       = 0x0003; 
public static final int LAYOUT_TOP          = 0x0010; 
public static final int LAYOUT_BOTTOM       = 0x0020; 
public static final int LAYOUT_VCENTER      = 0x0030; 
public static final int LAYOUT_NEWLINE_AFTER = 0x0200; 
public static final int LAYOUT_NEWLINE_BEFORE = 0x0100; 
public static final int LAYOUT_SHRINK       = 0x0400; 
public static final int LAYOUT_EXPAND       = 0x0800; 
public static final int LAYOUT_VSHRINK      = 0x1000; 
public static final int LAYOUT_VEXPAND      = 0x2000; 
public static final int LAYOUT_2            = 0x4000; 

/**
 * Both views are built from AppCtrl.context when the fields are initialised, so that context has
 * to be set before any Item is constructed.
 */
protected LinearLayout linearLayout = new LinearLayout(AppCtrl.context);

protected TextView lblLabel = new TextView(AppCtrl.context);

protected int iLayout = LAYOUT_DEFAULT;
protected int iGravity = 0;

protected Vector vCommands = new Vector();
protected ItemCommandListener itemCommandListener = null;
protected Command commandDefault = null;
protected Screen container = null;

protected Item(){
	// Storing the item as the layout's tag lets code that holds only the view get back to its
	// Item.
	linearLayout.setTag(this);
	linearLayout.setOrientation(LinearLayout.VERTICAL);
	linearLayout.setGravity(Gravity.TOP);
	linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));			
	lblLabel.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT));
	setLayout(iLayout);
}

protected View getView(){
	return linearLayout;
}

protected void setMainView(View view){
	// The main view sits at index 1 when the label is shown and at 0 otherwise. If exactly one
	// view follows the label, it is replaced, unless it is the same view, in which case nothing
	// changes.
	int view_ind = linearLayout.getChildAt(0)==lblLabel?1:0;
	if(linearLayout.getChildCount()==(view_ind+1)){
		if(linearLayout.getChildAt(view_ind)==view){
			return;
		}
		linearLayout.removeViewAt(view_ind);
	}
	linearLayout.addView(view,view_ind);
}

protected View getMainView(){
	// Gives null when no main view is present, because getChildAt returns null past the last
	// child.
	int i = (linearLayout.getChildAt(0)==lblLabel)?1:0;
	return linearLayout.getChildAt(i);
}


public void setLabel(String label){
	// Labels are refused while the item belongs to an Alert.
	if((container!=null)&&(container instanceof Alert)){
		throw new IllegalStateException();
	}
	lblLabel.setText(label);
	// A null label takes the TextView out of the layout, so getLabel then returns null rather than
	// empty text; a non-null label puts it back at index 0.
	if(label==null){
		if(linearLayout.getChildAt(0)==lblLabel){
			linearLayout.removeViewAt(0);
		}
	}else{
		if(linearLayout.getChildAt(0)!=lblLabel){
			linearLayout.addView(lblLabel,0);
		}
	}
}

public String getLabel(){
	return linearLayout.getChildAt(0)==lblLabel?lblLabel.getText().toString():null;
}

public int getLayout(){
	return iLayout;
}

public void setLayout(int layout){
	// Example: LEFT|VCENTER (0x31) gives Gravity.LEFT|CENTER_VERTICAL, and RIGHT|BOTTOM (0x22)
	// gives RIGHT|BOTTOM.
	this.iLayout = layout;
	this.iGravity = Gravity.NO_GRAVITY;
	// CENTER and VCENTER combine the bits of the single-side values, so they are tested first
	if((layout&LAYOUT_CENTER)==LAYOUT_CENTER){
		iGravity |= Gravity.CENTER_HORIZONTAL;
	}else if((layout&LAYOUT_LEFT)!=0){
		iGravity |= Gravity.LEFT;
	}else if((layout&LAYOUT_RIGHT)!=0){
		iGravity |= Gravity.RIGHT;
	}
	
	if((layout&LAYOUT_VCENTER)==LAYOUT_VCENTER){
		iGravity |= Gravity.CENTER_VERTICAL;
	}else if((layout&LAYOUT_TOP)!=0){
		iGravity |= Gravity.TOP;
	}else if((layout&LAYOUT_BOTTOM)!=0){
		iGravity |= Gravity.BOTTOM;
	}
	// Gravity reaches only the TextView children present now; a view added later keeps its own
	// gravity.
	int cnt = linearLayout.getChildCount();
	for(int i=0; i<cnt; i++){
		View child = linearLayout.getChildAt(i);
		if((child!=null)&&(child instanceof TextView)){
			((TextView)child).setGravity(iGravity);
		}
	}
}

public void addCommand(Command cmd){
	if(cmd==null) throw new NullPointerException();
	// Adding a command that is already in the list does nothing.
	if(!vCommands.contains(cmd)){
		vCommands.addElement(cmd);
	}
}

public void removeCommand(Command cmd){
	vCommands.removeElement(cmd);
}

public void setItemCommandListener(ItemCommandListener l){
	itemCommandListener = l;
}

public int getPreferredWidth(){
	// Reports the layout's current size, which is 0 until the view has been laid out.
	return linearLayout.getWidth();
}

public int getPreferredHeight(){
	return linearLayout.getHeight();
}

public void setPreferredSize(int width, int height){
	// -1 passes the check and goes straight to the minimum-size setters.
	if ((width < -1) || (height < -1)){
		throw new IllegalArgumentException();
	}
	linearLayout.setMinimumWidth(width);
	linearLayout.setMinimumHeight(height);
}

public int getMinimumWidth(){
	return getPreferredWidth();
}

public int getMinimumHeight(){
	return getPreferredHeight();
}

public void setDefaultCommand(Command cmd){
	// A non-null default command is also added to the command list; null clears the default and
	// leaves the list as it is.
	if (cmd != null){
		addCommand(cmd);
	}
	this.commandDefault = cmd;
}

public void notifyStateChanged(){
	// Nothing is reported until the item is inside a Screen that has a listener.
	if((container!=null)&&(container.itemStateListener!=null)){
		container.itemStateListener.itemStateChanged(this);
	}
}

}
