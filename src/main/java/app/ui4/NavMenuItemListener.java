/*
 * Translates a click in a popup menu into a navigation action code for
 * MainActivityBase.setNavAction. It holds up to 20 MenuItem references captured when the menu was
 * built, plus the anchor view. Each click also reads the owning QuickNavLongClickListener's mode
 * and activity.
 */
package app.ui4;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public final class NavMenuItemListener implements PopupMenu.OnMenuItemClickListener{

    /**
     * The mode and activity are read from this owner on every click rather than copied at
     * construction.
     */
    public final QuickNavLongClickListener owner;

    public final MenuItem item;
    public final MenuItem itemC;
    public final MenuItem itemD;
    public final MenuItem itemE;
    public final MenuItem itemF;
    public final MenuItem itemG;
    public final MenuItem itemH;
    public final MenuItem itemI;
    public final MenuItem itemJ;
    public final MenuItem itemK;
    public final MenuItem itemL;
    public final MenuItem itemM;
    public final MenuItem itemN;
    public final MenuItem itemO;
    public final MenuItem itemP;
    public final MenuItem itemQ;
    public final MenuItem itemR;
    public final MenuItem itemS;
    public final MenuItem itemT;
    public final MenuItem itemU;
    public final View anchorView;

    public NavMenuItemListener(QuickNavLongClickListener owner, MenuItem item, View anchorView,
            MenuItem itemC, MenuItem itemD, MenuItem itemE, MenuItem itemF, MenuItem itemG,
            MenuItem itemH, MenuItem itemI, MenuItem itemJ, MenuItem itemK, MenuItem itemL,
            MenuItem itemM, MenuItem itemN, MenuItem itemO, MenuItem itemP, MenuItem itemQ,
            MenuItem itemR, MenuItem itemS, MenuItem itemT, MenuItem itemU) {
        this.owner = owner;
        this.item = item;
        this.anchorView = anchorView;
        this.itemC = itemC;
        this.itemD = itemD;
        this.itemE = itemE;
        this.itemF = itemF;
        this.itemG = itemG;
        this.itemH = itemH;
        this.itemI = itemI;
        this.itemJ = itemJ;
        this.itemK = itemK;
        this.itemL = itemL;
        this.itemM = itemM;
        this.itemN = itemN;
        this.itemO = itemO;
        this.itemP = itemP;
        this.itemQ = itemQ;
        this.itemR = itemR;
        this.itemS = itemS;
        this.itemT = itemT;
        this.itemU = itemU;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        final int mode = owner.mode;
        final MainActivityBase activity = owner.activity;

        // Items are matched by reference, in this order, and the first match wins. For example, a
        // click on itemK sends code 35 with the owner's mode and the anchor view.
        if (menuItem == item) {
            activity.setNavAction(anchorView, mode, 17);
        } else if (menuItem == itemC) {
            activity.setNavAction(anchorView, mode, 25);
        } else if (menuItem == itemD) {
            activity.setNavAction(anchorView, mode, 19);
        } else if (menuItem == itemE) {
            activity.setNavAction(anchorView, mode, 22);
        } else if (menuItem == itemF) {
            activity.setNavAction(anchorView, mode, 29);
        } else if (menuItem == itemG) {
            activity.setNavAction(anchorView, mode, 30);
        } else if (menuItem == itemH) {
            activity.setNavAction(anchorView, mode, 32);
        } else if (menuItem == itemI) {
            activity.setNavAction(anchorView, mode, 24);
        } else if (menuItem == itemJ) {
            activity.setNavAction(anchorView, mode, 34);
        } else if (menuItem == itemK) {
            activity.setNavAction(anchorView, mode, 35);
        } else if (menuItem == itemL) {
            activity.setNavAction(anchorView, mode, 33);
        } else if (menuItem == itemM) {
            activity.setNavAction(anchorView, mode, 36);
        } else if (menuItem == itemN) {
            activity.setNavAction(anchorView, mode, 37);
        } else if (menuItem == itemO) {
            activity.setNavAction(anchorView, mode, 38);
        } else if (menuItem == itemP) {
            activity.setNavAction(anchorView, mode, 39);
        } else if (menuItem == itemQ) {
            activity.setNavAction(anchorView, mode, 42);
        } else if (menuItem == null) {
            activity.setNavAction(anchorView, mode, 21);
        } else if (menuItem == itemR) {
            activity.setNavAction(anchorView, mode, 40);
        } else if (menuItem == itemS) {
            activity.setNavAction(anchorView, mode, 41);
        } else if (menuItem == itemT) {
            activity.setNavAction(anchorView, mode, 43);
        } else if (menuItem == itemU) {
            activity.setNavAction(anchorView, mode, 44);
        }

        // Returns true even when nothing matches, so the click is always consumed.
        return true;
    }
}
