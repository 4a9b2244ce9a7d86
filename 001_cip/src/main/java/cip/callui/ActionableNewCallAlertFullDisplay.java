/*
 * Fills a full-screen display page from the new-call-alert model: setData copies the model's call
 * id, number or URI, forwarding info and line marker into preserved string slots 0 to 3, then
 * rebuilds the list.
 */
package cip.callui;

import cip.comp.QtProvider;
import cip.comp.SLFullDisplay;

public class ActionableNewCallAlertFullDisplay extends SLFullDisplay {

    public ActionableNewCallAlertFullDisplay( String lowerLeftCornerText ) {
        super(lowerLeftCornerText);
    }

    protected void setData() {
        // The cast assumes the view's model is an ActionableNewCallAlertModel; with any other
        // model it throws ClassCastException.
        QtProvider.setPreserveString(getPageId(), ((ActionableNewCallAlertModel) this.view.getModel()).callId, 0);
        QtProvider.setPreserveString(getPageId(), ((ActionableNewCallAlertModel) this.view.getModel()).callNumberOrUri, 1);
        QtProvider.setPreserveString(getPageId(), ((ActionableNewCallAlertModel) this.view.getModel()).callFwdInfo, 2);
        QtProvider.setPreserveString(getPageId(), ((ActionableNewCallAlertModel) this.view.getModel()).embraceLine, 3);
        replaceList();
    }
}
