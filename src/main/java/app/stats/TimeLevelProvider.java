/*
 * Singleton holding a fixed table of 30 TimeLevel entries whose first values rise from 1 to 30000
 * and whose second values run 1 to 30 in order. The table is built on the first getLevels call and
 * the same list is returned afterwards.
 */
package app.stats;

import java.util.ArrayList;

public class TimeLevelProvider {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final TimeLevelProvider instance = new TimeLevelProvider();

    /**
     * Null until getLevels builds it; afterwards every caller gets this same list object, so a
     * change made by one caller is seen by all.
     */
    private ArrayList<TimeLevel> levels;


    // 提供获取实例的方法
    public static TimeLevelProvider getInstance(){
        return instance;
    }


    /**
     * The first values rise strictly (1, 5, 10 up to 30000) while each second value equals the
     * entry's 1-based position in the list.
     */
    public ArrayList<TimeLevel> getLevels(){
        if(levels != null){
            return levels;
        }else{
            // Capacity 30 matches the number of entries added below, so the list never needs to
            // grow.
            levels = new ArrayList<TimeLevel>(30);
            levels.add(new TimeLevel(1,1));
            levels.add(new TimeLevel(5,2));
            levels.add(new TimeLevel(10,3));
            levels.add(new TimeLevel(15,4));
            levels.add(new TimeLevel(20,5));
            levels.add(new TimeLevel(30,6));
            levels.add(new TimeLevel(40,7));
            levels.add(new TimeLevel(60,8));
            levels.add(new TimeLevel(120,9));
            levels.add(new TimeLevel(300,10));
            levels.add(new TimeLevel(600,11));
            levels.add(new TimeLevel(900,12));
            levels.add(new TimeLevel(1200,13));
            levels.add(new TimeLevel(1500,14));
            levels.add(new TimeLevel(1800,15));
            levels.add(new TimeLevel(2400,16));
            levels.add(new TimeLevel(3000,17));
            levels.add(new TimeLevel(3600,18));
            levels.add(new TimeLevel(4200,19));
            levels.add(new TimeLevel(5400,20));
            levels.add(new TimeLevel(6600,21));
            levels.add(new TimeLevel(7800,22));
            levels.add(new TimeLevel(9000,23));
            levels.add(new TimeLevel(12000,24));
            levels.add(new TimeLevel(15000,25));
            levels.add(new TimeLevel(18000,26));
            levels.add(new TimeLevel(21000,27));
            levels.add(new TimeLevel(24000,28));
            levels.add(new TimeLevel(27000,29));
            levels.add(new TimeLevel(30000,30));
            return levels;
        }



    }


}
