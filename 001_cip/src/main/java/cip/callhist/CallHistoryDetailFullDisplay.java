package cip.callhist;

import cip.comp.QtProvider;
import cip.comp.SLListFullDisplay;

/**
 * The details page of a call history row: besides the calls of the row (its list), the party's
 * name, number, alternate number and hunt group, sent as the page's data. Select calls the party.
 */
public class CallHistoryDetailFullDisplay extends SLListFullDisplay
{

    public CallHistoryDetailFullDisplay(String name)
    {
        super(name);
    }

    protected void setData()
    {
        super.setData();
        CallHistoryDetailModel model = (CallHistoryDetailModel)view.getModel();
        String[] attrs = {
            QtProvider.makeJsonAttribute("name", model.getNameLabel()),
            QtProvider.makeJsonAttribute("number", model.getNumLabel()),
            QtProvider.makeJsonAttribute("alternateNumber", model.getAlternateNumLabel()),
            QtProvider.makeJsonAttribute("hunt", model.getHuntNameLabel())
        };
        QtProvider.updatePageDatas(getPageId(), QtProvider.makeJsonObject(attrs));
    }
}
