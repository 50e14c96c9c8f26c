/*
 * Runs on the UI thread to build and show the company-list consent dialog. It reads the GDPR.json
 * asset through the provider and turns each entry of its "companies" array into a
 * CompanyData.Company. It then picks the starting toggle states and attaches result, switch and
 * link listeners that all hold this task, so the caller's checkStatus flag travels on to
 * CompanyListCallback.
 */
package app.gdpr;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import company.CompanyData;
import dialog.DetailGdprDialog;

public class CompanyListTask implements Runnable {
    public final GdprProviderImpl provider;
    public final boolean checkStatus;
    public final Context context;
    public final String headline;

    public CompanyListTask(GdprProviderImpl provider, boolean checkStatus, Context context, String headline) {
        this.provider = provider;
        this.checkStatus = checkStatus;
        this.context = context;
        this.headline = headline;
    }

    @Override
    public void run() {
        List<CompanyData.Company> companies = new ArrayList<>();
        JSONArray companyArray = null;
        // Any failure opening or parsing the asset leaves companyArray null, and the dialog still
        // opens with an empty list.
        try {
            String content = provider.readGdprJson();
            JSONObject json = new JSONObject(content);
            companyArray = json.getJSONArray("companies");
            Log.d("", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (companyArray != null) {
            for (int i = 0; i < companyArray.length(); i++) {
                // An entry missing "company_name" or "policy_url" throws JSONException and is
                // skipped, while the other entries are kept.
                try {
                    JSONObject company = (JSONObject) companyArray.get(i);
                    String name = (String) company.get("company_name");
                    String url = (String) company.get("policy_url");
                    CompanyData.Company item = new CompanyData.Company();
                    item.setName(name);
                    item.setPolicyUrl(url);
                    companies.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // With checkStatus the toggles start from the current EEA answers; otherwise both start
        // on.
        boolean allowAds = checkStatus ? provider.canUsePrivacyDataInEEA(context) : true;
        final boolean allowData = checkStatus ? provider.canCollectDataInEEA(context) : true;

        new DetailGdprDialog(context, allowAds, allowData,
                headline, companies, new CompanyListCallback(this),
                new CompanyListDismissListener(this),
                new PolicyLinkClickListener(this)).showDialog();
        // Page "3" identifies the company list in tracked events.
        provider.trackEvent("3", "show", null);
    }
}
