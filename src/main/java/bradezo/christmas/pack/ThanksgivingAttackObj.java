/*
 * Models one ball in the chain-reaction game. The sized constructor places it inside the field
 * with a random heading, speed VelocityCoef and image index; the empty one leaves placement to the
 * caller. Each step moves the ball and bounces it off the edges until it comes within two radii of
 * an exploding ball. It then explodes, holds and dies, and non-special balls decrement
 * NumberEnemies.
 */
package bradezo.christmas.pack;

import java.util.List;
import java.util.Random;

public class ThanksgivingAttackObj {
    public int PumpkinIndex = 0;

    public double x,y;
    public int width, height;
    private int radius;
    public double rotation = 0;

    public boolean exploding = false, holding = false, dead = false, special = false;

    public int hold = 100;

    public double velocity_x,velocity_y;
    private static final Random random = new Random();

    public ThanksgivingAttackObj(){

    }
    public ThanksgivingAttackObj(int width, int height, int rad){
        this.width = width;
        this.height = height;
        // A quarter of rad; with rad = bSize = 64, radius is 16.
        radius = rad/4;

        // Keeps the centre at least radius from each edge: with width 480 and radius 16, x falls
        // in 16..463.
        x = random.nextInt(width - radius*2) + radius;
        y = random.nextInt(height - radius*2) + radius;

        // A random whole-degree angle converted to radians.
        rotation = (random.nextInt(360))*.017453292519943295;

        velocity_x = ThanksgivingAttackMain.VelocityCoef*Math.sin(rotation);
        velocity_y = ThanksgivingAttackMain.VelocityCoef*Math.cos(rotation);
        randomPumpkin();
    }
    public void step(List<ThanksgivingAttackObj> mPumpkinArr){
        if(!dead){
            // The first exploding step only sets holding. Later steps count hold down from 100, so
            // the ball dies on the 101st step after it starts exploding.
            if(exploding){
                if(holding){
                    hold--;
                    if(hold == 0){
                        holding = false;
                        dead = true;
                        if (!special)
                            ThanksgivingAttackMain.NumberEnemies--;
                    }
                }
                else{
                    holding = true;
                }
            }else{
                //collision detection
                for(int i=0; i<mPumpkinArr.size(); i++){
                    if(mPumpkinArr.get(i).exploding){
                        if(distance(x, y, mPumpkinArr.get(i).x, mPumpkinArr.get(i).y) <= radius*2){
                            exploding = true;
                        }
                    }
                }

                // The ball moves first and then turns back, so it can sit up to one step past a
                // wall.
                x += velocity_x;
                y += velocity_y;
                if(x - radius < 0 || x + radius > width){
                    velocity_x *= -1;
                }
                if(y - radius < 0 || y + radius > height){
                    velocity_y *= -1;
                }
            }
        }
    }
    public double distance(double x1, double y1, double x2, double y2){
        return Math.sqrt(Math.pow(x1-x2,2) + Math.pow(y1-y2,2));
    }
    public void explode(){
        exploding = true;
    }
    public void randomPumpkin(){
        PumpkinIndex = random.nextInt(ThanksgivingAttackMain.pumpkins.size());
    }

}
