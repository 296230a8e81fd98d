/*
 * Holds 36 integer counters and a select string, adds chosen counters into group totals, and turns
 * Y-versus-N comparisons of those totals into a map of booleans. Counters arrive through setters
 * or from a Parcel, and writeToParcel and the Parcel constructor must handle the 36 ints and
 * select in one fixed order. getResultMap and the getFemale, getMale, getStudent, getCollegian and
 * getCivilian methods compute the same groupings separately, so moving a field into another group
 * has to be done in both places. init zeroes the counters without touching select.
 */
package com.valralin.textat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class GreenLight implements Parcelable{

    /**
     * Text carried alongside the counters; it is written last in the Parcel, init never resets it,
     * and none of the sums or comparisons here read it.
     */
    String select;
    /**
     * Counters come in triples ending in Y, N and D; the totals only ever add Y to Y, N to N and D
     * to D, and getResultMap leaves the D fields out entirely.
     */
    int affY,affN,affD,alfY,alfN,alfD,almY,almN,almD;
    int bffY,bffN,bffD,blfY,blfN,blfD,blmY,blmN,blmD;
    int cffY,cffN,cffD,clfY,clfN,clfD,clmY,clmN,clmD;
    int afmY,afmN,afmD;
    int bfmY,bfmN,bfmD;
    int cfmY,cfmN,cfmD;

    /**
     * Leaves every counter at Java's default 0 and select null.
     */
    public GreenLight() {

    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel; the reads must follow that write
     * order exactly (aff, afm, alf, alm, then the b and c fields in the same pattern), which is
     * not the declaration order, or values land in the wrong fields.
     */
    public GreenLight(Parcel in) {
        affY = in.readInt();
        affN = in.readInt();
        affD = in.readInt();
        afmY = in.readInt();
        afmN = in.readInt();
        afmD = in.readInt();

        alfY = in.readInt();
        alfN = in.readInt();
        alfD = in.readInt();
        almY = in.readInt();
        almN = in.readInt();
        almD = in.readInt();

        bffY = in.readInt();
        bffN = in.readInt();
        bffD = in.readInt();
        bfmY = in.readInt();
        bfmN = in.readInt();
        bfmD = in.readInt();

        blfY = in.readInt();
        blfN = in.readInt();
        blfD = in.readInt();
        blmY = in.readInt();
        blmN = in.readInt();
        blmD = in.readInt();

        cffY = in.readInt();
        cffN = in.readInt();
        cffD = in.readInt();
        cfmY = in.readInt();
        cfmN = in.readInt();
        cfmD = in.readInt();

        clfY = in.readInt();
        clfN = in.readInt();
        clfD = in.readInt();
        clmY = in.readInt();
        clmN = in.readInt();
        clmD = in.readInt();

        // select is read after all 36 ints, matching the single writeString at the end of
        // writeToParcel.
        this.select = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(affY);
        dest.writeInt(affN);
        dest.writeInt(affD);
        dest.writeInt(afmY);
        dest.writeInt(afmN);
        dest.writeInt(afmD);

        dest.writeInt(alfY);
        dest.writeInt(alfN);
        dest.writeInt(alfD);
        dest.writeInt(almY);
        dest.writeInt(almN);
        dest.writeInt(almD);

        dest.writeInt(bffY);
        dest.writeInt(bffN);
        dest.writeInt(bffD);
        dest.writeInt(bfmY);
        dest.writeInt(bfmN);
        dest.writeInt(bfmD);

        dest.writeInt(blfY);
        dest.writeInt(blfN);
        dest.writeInt(blfD);
        dest.writeInt(blmY);
        dest.writeInt(blmN);
        dest.writeInt(blmD);

        dest.writeInt(cffY);
        dest.writeInt(cffN);
        dest.writeInt(cffD);
        dest.writeInt(cfmY);
        dest.writeInt(cfmN);
        dest.writeInt(cfmD);

        dest.writeInt(clfY);
        dest.writeInt(clfN);
        dest.writeInt(clfD);
        dest.writeInt(clmY);
        dest.writeInt(clmN);
        dest.writeInt(clmD);

        dest.writeString(this.select);
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Used by Android to unparcel; createFromParcel delegates to the Parcel constructor and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<GreenLight> CREATOR = new Creator<GreenLight>() {
        @Override
        public GreenLight createFromParcel(Parcel in) {
            return new GreenLight(in);
        }

        @Override
        public GreenLight[] newArray(int size) {
            return new GreenLight[size];
        }
    };

    public GreenLight(String select) {
        this.select = select;
    }

    /**
     * select becomes the plain concatenation, so ("ab", "cd") gives "abcd"; by Java string
     * concatenation a null argument contributes the text "null".
     */
    public GreenLight(String select, String gl) {
        this.select = select+gl;
    }

    /**
     * Resets all 36 counters to 0 but keeps select, so the same instance can start a new tally.
     */
    public void init() {
        affY = 0;
        affN = 0;
        affD = 0;
        afmY = 0;
        afmN = 0;
        afmD = 0;
        alfY = 0;
        alfN = 0;
        alfD = 0;
        almY = 0;
        almN = 0;
        almD = 0;
        bffY = 0;
        bffN = 0;
        bffD = 0;
        bfmY = 0;
        bfmN = 0;
        bfmD = 0;
        blfY = 0;
        blfN = 0;
        blfD = 0;
        blmY = 0;
        blmN = 0;
        blmD = 0;
        cffY = 0;
        cffN = 0;
        cffD = 0;
        cfmY = 0;
        cfmN = 0;
        cfmD = 0;
        clfY = 0;
        clfN = 0;
        clfD = 0;
        clmY = 0;
        clmN = 0;
        clmD = 0;
    }

    /**
     * Builds Y and N totals for five groups and maps each group's label to whether its Y total
     * beats its N total; on an exact tie, including both totals being 0, the gl argument decides.
     * For example femaleY 5 against femaleN 3 gives true, 2 against 4 gives false, and 3 against 3
     * gives gl.
     */
    public Map<String, Boolean> getResultMap(boolean gl) {

        //기준 파라미터
        int femaleY, femaleN, maleY, maleN;
        int studentY, studentN, collegianY, collegianN, civilianY, civilianN;

        // Local copies of the fields; the sums below read these copies, so the result reflects the
        // counters as they were when the call started.
        int affYes = affY;  int alfYes = alfY;  int bffYes = bffY;  int blfYes = blfY;  int cffYes = cffY;  int clfYes = clfY;
        int affNo = affN;   int alfNo = alfN;   int bffNo = bffN;   int blfNo = blfN;   int cffNo = cffN;   int clfNo = clfN;
        int afmYes = afmY;  int bfmYes = bfmY;  int cfmYes = cfmY;
        int afmNo = afmN;   int bfmNo = bfmN;   int cfmNo = cfmN;
        int almYes = almY;  int blmYes = blmY;  int clmYes = clmY;
        int almNo = almN;   int blmNo = blmN;   int clmNo = clmN;

        // Each Y or N counter appears in exactly one of these two totals and in exactly one of the
        // three below, so femaleY + maleY always equals studentY + collegianY + civilianY.
        femaleY = affYes + alfYes + bffYes + blfYes + cffYes + clfYes;
        femaleN = affNo + alfNo + bffNo + blfNo + cffNo + clfNo;
        maleY = afmYes + almYes + bfmYes + blmYes + cfmYes + clmYes;
        maleN = afmNo + almNo + bfmNo + blmNo + cfmNo + clmNo;

        studentY = affYes + afmYes + alfYes + almYes;
        studentN = affNo + afmNo + alfNo + almNo;
        collegianY = bffYes + bfmYes + blfYes + blmYes;
        collegianN = bffNo + bfmNo + blfNo + blmNo;
        civilianY = cffYes + cfmYes + clfYes + clmYes;
        civilianN = cffNo + cfmNo + clfNo + clmNo;

        //그린라이트 파라미터
        boolean g_femaleY, g_maleY, g_studentY, g_collegianY, g_civilianY;
        // Strict greater-than, so Y must outnumber N to give true; equality takes gl instead of
        // falling to false.
        g_femaleY = (femaleY == femaleN) ? gl : (femaleY > femaleN);
        g_maleY = (maleY == maleN) ? gl : (maleY > maleN);
        g_studentY = (studentY == studentN) ? gl : (studentY > studentN);
        g_collegianY = (collegianY == collegianN) ? gl : (collegianY > collegianN);
        g_civilianY = (civilianY == civilianN) ? gl : (civilianY > civilianN);

        //맵객체 생성
        Map<String, Boolean> glm = new HashMap<>();
        glm.put("여자",g_femaleY);
        glm.put("남자",g_maleY);
        glm.put("학생", g_studentY);
        glm.put("대학생", g_collegianY);
        glm.put("직장인", g_civilianY);

        return glm;
    }

    public int getAffY() {
        return affY;
    }

    /**
     * Setters store the value as given with no range check, so a negative count lowers every total
     * the field belongs to.
     */
    public void setAffY(int affY) {
        this.affY = affY;
    }

    public int getAffN() {
        return affN;
    }

    public void setAffN(int affN) {
        this.affN = affN;
    }

    public int getAffD() {
        return affD;
    }

    public void setAffD(int affD) {
        this.affD = affD;
    }

    public int getAfmY() {
        return afmY;
    }

    public void setAfmY(int afmY) {
        this.afmY = afmY;
    }

    public int getAfmN() {
        return afmN;
    }

    public void setAfmN(int afmN) {
        this.afmN = afmN;
    }

    public int getAfmD() {
        return afmD;
    }

    public void setAfmD(int afmD) {
        this.afmD = afmD;
    }

    public int getAlfY() {
        return alfY;
    }

    public void setAlfY(int alfY) {
        this.alfY = alfY;
    }

    public int getAlfN() {
        return alfN;
    }

    public void setAlfN(int alfN) {
        this.alfN = alfN;
    }

    public int getAlfD() {
        return alfD;
    }

    public void setAlfD(int alfD) {
        this.alfD = alfD;
    }

    public int getAlmY() {
        return almY;
    }

    public void setAlmY(int almY) {
        this.almY = almY;
    }

    public int getAlmN() {
        return almN;
    }

    public void setAlmN(int almN) {
        this.almN = almN;
    }

    public int getAlmD() {
        return almD;
    }

    public void setAlmD(int almD) {
        this.almD = almD;
    }

    public int getBffY() {
        return bffY;
    }

    public void setBffY(int bffY) {
        this.bffY = bffY;
    }

    public int getBffN() {
        return bffN;
    }

    public void setBffN(int bffN) {
        this.bffN = bffN;
    }

    public int getBffD() {
        return bffD;
    }

    public void setBffD(int bffD) {
        this.bffD = bffD;
    }

    public int getBfmY() {
        return bfmY;
    }

    public void setBfmY(int bfmY) {
        this.bfmY = bfmY;
    }

    public int getBfmN() {
        return bfmN;
    }

    public void setBfmN(int bfmN) {
        this.bfmN = bfmN;
    }

    public int getBfmD() {
        return bfmD;
    }

    public void setBfmD(int bfmD) {
        this.bfmD = bfmD;
    }

    public int getBlfY() {
        return blfY;
    }

    public void setBlfY(int blfY) {
        this.blfY = blfY;
    }

    public int getBlfN() {
        return blfN;
    }

    public void setBlfN(int blfN) {
        this.blfN = blfN;
    }

    public int getBlfD() {
        return blfD;
    }

    public void setBlfD(int blfD) {
        this.blfD = blfD;
    }

    public int getBlmY() {
        return blmY;
    }

    public void setBlmY(int blmY) {
        this.blmY = blmY;
    }

    public int getBlmN() {
        return blmN;
    }

    public void setBlmN(int blmN) {
        this.blmN = blmN;
    }

    public int getBlmD() {
        return blmD;
    }

    public void setBlmD(int blmD) {
        this.blmD = blmD;
    }

    public int getCffY() {
        return cffY;
    }

    public void setCffY(int cffY) {
        this.cffY = cffY;
    }

    public int getCffN() {
        return cffN;
    }

    public void setCffN(int cffN) {
        this.cffN = cffN;
    }

    public int getCffD() {
        return cffD;
    }

    public void setCffD(int cffD) {
        this.cffD = cffD;
    }

    public int getCfmY() {
        return cfmY;
    }

    public void setCfmY(int cfmY) {
        this.cfmY = cfmY;
    }

    public int getCfmN() {
        return cfmN;
    }

    public void setCfmN(int cfmN) {
        this.cfmN = cfmN;
    }

    public int getCfmD() {
        return cfmD;
    }

    public void setCfmD(int cfmD) {
        this.cfmD = cfmD;
    }

    public int getClfY() {
        return clfY;
    }

    public void setClfY(int clfY) {
        this.clfY = clfY;
    }

    public int getClfN() {
        return clfN;
    }

    public void setClfN(int clfN) {
        this.clfN = clfN;
    }

    public int getClfD() {
        return clfD;
    }

    public void setClfD(int clfD) {
        this.clfD = clfD;
    }

    public int getClmY() {
        return clmY;
    }

    public void setClmY(int clmY) {
        this.clmY = clmY;
    }

    public int getClmN() {
        return clmN;
    }

    public void setClmN(int clmN) {
        this.clmN = clmN;
    }

    public int getClmD() {
        return clmD;
    }

    public void setClmD(int clmD) {
        this.clmD = clmD;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    /**
     * Sum of all 12 Y counters, taken as the female total plus the male total, which between them
     * cover each Y field once.
     */
    public int getAllY(){
        return getFemaleY() + getMaleY();
    }

    public int getAllN(){
        return getFemaleN() + getMaleN();
    }

    /**
     * Same pattern for the D counters; D totals are available only through these getters, never
     * through getResultMap.
     */
    public int getAllD(){
        return getFemaleD() + getMaleD();
    }

    /**
     * Same six fields as femaleY in getResultMap; the male totals take the other six fields of
     * each letter.
     */
    public int getFemaleY(){
        return affY + alfY + bffY + blfY + cffY + clfY ;
    }
    public int getFemaleN(){
        return affN + alfN + bffN + blfN + cffN + clfN ;
    }

    public int getFemaleD(){
        return affD + alfD + bffD + blfD + cffD + clfD ;
    }

    public int getMaleY(){
        return  afmY  + almY  + bfmY  + blmY  + cfmY  + clmY;
    }

    public int getMaleN(){
        return  afmN  +  almN +  bfmN +  blmN +  cfmN +  clmN;
    }

    public int getMaleD(){
        return  afmD  +almD +  bfmD +  blmD +  cfmD + clmD ;
    }

    /**
     * Groups by the first letter of the field name: a fields here, b fields in the collegian
     * totals and c fields in the civilian totals, matching the sums in getResultMap.
     */
    public int getStudentY(){
        return affY + afmY + alfY + almY ;
    }
    public int getStudentN(){
        return affN + afmN + alfN + almN  ;
    }

    public int getCollegianY(){
        return bffY + bfmY + blfY + blmY;
    }
    public int getCollegianN(){
        return bffN + bfmN + blfN + blmN;
    }

    public int getCivilianY(){
        return cffY + cfmY + clfY + clmY;
    }
    public int getCivilianN(){
        return cffN + cfmN + clfN + clmN;
    }

}
