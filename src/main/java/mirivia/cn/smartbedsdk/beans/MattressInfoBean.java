/*
 * Wraps a list of BPBean records, each a snapshot of the bed's sensor state: occupancy, posture,
 * pitch angles, breathing and heart rates, and AI switch state. Public field names are kept
 * exactly as written (BP, AI, bed_is_preson), because renaming them changes the names any
 * reflection-based mapper sees.
 */
package mirivia.cn.smartbedsdk.beans;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MattressInfoBean {
    /**
     * BP stays null until set. The getter returns the stored list itself, so callers that change
     * it change this bean.
     */
    @Keep
    public List<BPBean> BP;

    @Keep
    public List<BPBean> getBP() {
        return BP;
    }

    @Keep
    public void setBP(List<BPBean> BP) {
        this.BP = BP;
    }

    /**
     * Being static, this class can be created without an enclosing MattressInfoBean instance. A
     * reflective deserializer needs that to build list elements on its own.
     */
    @Keep
    public static class BPBean {
        /**
         * String fields left unset stay null, while int fields default to 0. A 0 in p1, p2, p3,
         * angular1, angular2 or posture therefore cannot be told apart from a value that was never
         * filled.
         */
        @Keep
        public String ps_protect;

        @Keep
        public int bed_is_preson;
        @Keep
        public int posture; //侧翻状态
        @Keep
        public int angular1; //左俯仰角
        @Keep
        public int angular2; //右俯仰角

        @Keep
        public String status; //体位状态

        @Keep
        public int AI; //生理状态：鼾声

        @Keep
        public String ps_status; //离床或者占床状态

        @Keep
        public int p1; //左呼吸率

        @Keep
        public int p2;//右呼吸率

        @Keep
        public int p3; //心率

        @Keep
        public int ai_switch; //AI调节按钮

        /**
         * The accessor name getAI mirrors the upper-case field AI rather than the usual getAi
         * form.
         */
        @Keep
        public int getAI() {
            return AI;
        }
        @Keep
        public void setAI(int AI) {
            this.AI = AI;
        }

        @Keep
        public int getAi_switch() {
            return ai_switch;
        }
        @Keep
        public void setAi_switch(int ai_switch) {
            this.ai_switch = ai_switch;
        }

        @Keep
        public String getPs_protect() {
            return ps_protect;
        }
        @Keep
        public void setPs_protect(String ps_protect) {
            this.ps_protect = ps_protect;
        }

        @Keep
        public int getBed_is_preson() {
            return bed_is_preson;
        }
        @Keep
        public void setBed_is_preson(int bed_is_preson) {
            this.bed_is_preson = bed_is_preson;
        }

        public int getPosture() {
            return posture;
        }

        public void setPosture(int posture) {
            this.posture = posture;
        }

        @Keep
        public String getStatus() {
            return status;
        }
        @Keep
        public void setStatus(String status) {
            this.status = status;
        }

        @Keep
        public int getAngular1() {
            return angular1;
        }
        @Keep
        public void setAngular1(int angular1) {
            this.angular1 = angular1;
        }

        @Keep
        public int getAngular2() {
            return angular2;
        }
        @Keep
        public void setAngular2(int angular2) {
            this.angular2 = angular2;
        }

        @Keep
        public String getPs_status() {
            return ps_status;
        }
        @Keep
        public void setPs_status(String ps_status) {
            this.ps_status = ps_status;
        }

        @Keep
        public int getP1() {
            return p1;
        }
        @Keep
        public void setP1(int p1) {
            this.p1 = p1;
        }

        @Keep
        public int getP2() {
            return p2;
        }
        @Keep
        public void setP2(int p2) {
            this.p2 = p2;
        }

        @Keep
        public int getP3() {
            return p3;
        }
        @Keep
        public void setP3(int p3) {
            this.p3 = p3;
        }
    }
}
