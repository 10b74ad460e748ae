/*
 * Holds one set of mattress readings as nine ints: angular1, angular2, posture, bed_is_preson,
 * ai_switch, AI and p1 to p3. Each has a plain getter and setter.
 */
package cn.com.torsazo.kksmartbed.bean;

public class MattressInfoNew {
    /**
     * Every field is a primitive int, so unset readings are 0 and no range is enforced. AI and
     * ai_switch are distinct fields with their own accessors.
     */
    private int angular1;
    private int p1;
    private int angular2;
    private int posture;
    private int bed_is_preson;
    private int ai_switch;
    private int AI;
    private int p2;
    private int p3;

    public int getAI() {
        return AI;
    }

    public int getAi_switch() {
        return ai_switch;
    }

    public int getAngular1() {
        return angular1;
    }

    public int getAngular2() {
        return angular2;
    }

    public int getBed_is_preson() {
        return bed_is_preson;
    }

    public int getP1() {
        return p1;
    }

    public int getP2() {
        return p2;
    }

    public int getP3() {
        return p3;
    }

    public int getPosture() {
        return posture;
    }

    public void setAI(int AI) {
        this.AI = AI;
    }

    public void setAi_switch(int ai_switch) {
        this.ai_switch = ai_switch;
    }

    public void setAngular1(int angular1) {
        this.angular1 = angular1;
    }

    public void setAngular2(int angular2) {
        this.angular2 = angular2;
    }

    public void setBed_is_preson(int bed_is_preson) {
        this.bed_is_preson = bed_is_preson;
    }

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public void setP2(int p2) {
        this.p2 = p2;
    }

    public void setP3(int p3) {
        this.p3 = p3;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }
}
