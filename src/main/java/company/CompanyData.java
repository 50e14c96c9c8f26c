/*
 * Holds a nested bean for one company, with a name and a policy URL read and written through plain
 * accessors.
 */
package company;

/**
 * The companies named in the consent dialog.
 */
public class CompanyData {

    /**
     * It is static, so it can be built without a CompanyData; DetailGdprDialog shows its name as a
     * link and passes it back on click.
     */
    public static class Company {
        private String name;
        private String policyUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPolicyUrl() {
            return policyUrl;
        }

        public void setPolicyUrl(String policyUrl) {
            this.policyUrl = policyUrl;
        }
    }
}
