/*
 * Builds the detailed consent page on BaseGdprDialog and uses LauncherGdprDialog.addSwitch for the
 * two switches. Each toggle is reported at once through the switch listener, and Save later
 * reports both switches together. Partner names become theme-coloured text links that hand their
 * company and list index to the company listener.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import company.CompanyData;

/**
 * The company list: the two consent switches, the partners with their policy links, "Privacy
 * policy" (value 1000), "Save" (10 for data collection plus 100 for personalized ads) and "Back"
 * (value -1, as the back key).
 */
public class DetailGdprDialog extends BaseGdprDialog {

    public interface OnCompanyClickListener {
        void onCompanyClick(CompanyData.Company company, int index);
    }

    private final Switch adsSwitch;
    private final Switch dataSwitch;

    /**
     * The order is allowAds then allowData, the reverse of LauncherGdprDialog's; companies must
     * not be null.
     */
    public DetailGdprDialog(Context context, boolean allowAds, boolean allowData, String headline,
                            List<CompanyData.Company> companies, OnActionListener listener,
                            LauncherGdprDialog.OnSwitchListener switchListener,
                            final OnCompanyClickListener companyListener) {
        super(context, listener);
        addText(headline == null ? "Manage your choices" : headline, 20);
        dataSwitch = LauncherGdprDialog.addSwitch(this, "Data collection", 0, allowData, switchListener);
        adsSwitch = LauncherGdprDialog.addSwitch(this, "Personalized ads", 1, allowAds, switchListener);
        addText("Our partners", 16);
        for (int i = 0; i < companies.size(); i++) {
            final CompanyData.Company company = companies.get(i);
            final int index = i;
            TextView link = addText(company.getName(), 14);
            link.setTextColor(GdprTheme.color());
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (companyListener != null) companyListener.onCompanyClick(company, index);
                }
            });
        }
        addButton("Privacy policy", 1000, false);
        // This replaces the click handler that addButton set, so the 0 is never sent. Data on with
        // ads off sends 10, both on sends 110, and both off sends 0.
        addButton("Save", 0, true).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act((dataSwitch.isChecked() ? 10 : 0) + (adsSwitch.isChecked() ? 100 : 0));
            }
        });
        addButton("Back", -1, false);
    }

    /**
     * The back key goes through act like the Back button, so the action listener decides whether
     * the dialog closes.
     */
    @Override
    public void onBackPressed() {
        act(-1);
    }
}
