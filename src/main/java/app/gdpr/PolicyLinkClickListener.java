/*
 * Opens a company's privacy policy page when that company is tapped in the company list, after
 * logging its name and link.
 */
package app.gdpr;

import android.app.Activity;

import app.channel.LogUtil;

import company.CompanyData;
import dialog.DetailGdprDialog;

public class PolicyLinkClickListener implements DetailGdprDialog.OnCompanyClickListener {
    public final CompanyListTask task;

    public PolicyLinkClickListener(CompanyListTask task) {
        this.task = task;
    }

    @Override
    public void onCompanyClick(CompanyData.Company company, int index) {
        LogUtil.log("GDPRProvider", "Company == " + company.getName() + ",Link == " + company.getPolicyUrl());
        // The company name becomes the page title, and the policy URL is passed as both headline
        // and link; the task context must be an Activity.
        GdprProviderImpl.openPolicyLink((Activity) task.context, company.getName(), company.getPolicyUrl(), company.getPolicyUrl());
    }
}
