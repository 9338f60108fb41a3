/*
 * Holds a result list of patrol records, each carrying an id, problem description, report type,
 * patrol time, address, first image URL and pollution name as strings. Every field starts as an
 * empty string and the list starts empty, so getters return non-null values unless a setter is
 * given null.
 */
package com.taltetec.gov.wifiportal.main.personal.bean;

import java.util.ArrayList;
import java.util.List;

public class PatrolResultBean {
    private List<PatrolRecord> result = new ArrayList<PatrolRecord>();

    public List<PatrolRecord> getResult() {
        return result;
    }

    public void setResult(List<PatrolRecord> result) {
        this.result = result;
    }

    /**
     * PatrolRecord is an inner, non-static class, so each instance is tied to an enclosing
     * PatrolResultBean.
     */
    public class PatrolRecord {
        private String id = "";
        private String problemDesc = "";
        private String reportType = "";
        private String patrolTime = "";
        private String address = "";
        private String firstImageUrl = "";
        private String pollutionName = "";

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getProblemDesc() {
            return problemDesc;
        }

        public void setProblemDesc(String problemDesc) {
            this.problemDesc = problemDesc;
        }

        public String getReportType() {
            return reportType;
        }

        public void setReportType(String reportType) {
            this.reportType = reportType;
        }

        public String getPatrolTime() {
            return patrolTime;
        }

        public void setPatrolTime(String patrolTime) {
            this.patrolTime = patrolTime;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getFirstImageUrl() {
            return firstImageUrl;
        }

        /**
         * The parameter name differs from the field, but the value is stored as firstImageUrl.
         */
        public void setFirstImageUrl(String imageUrl) {
            this.firstImageUrl = imageUrl;
        }

        public String getPollutionName() {
            return pollutionName;
        }

        public void setPollutionName(String pollutionName) {
            this.pollutionName = pollutionName;
        }
    }
}
