// Stand-in for Minecraft's FoodData (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    // Adds the food points and the saturation they give, saturation capped by the food level.
    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0.0F, Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel));
    }

    public void eat(FoodProperties food) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + food.nutrition()));
        saturationLevel = Math.max(0.0F, Math.min(saturationLevel + food.saturation(), foodLevel));
    }

    public boolean needsFood() { return foodLevel < 20; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturationLevel) { this.saturationLevel = saturationLevel; }
    public float getExhaustionLevel() { return exhaustionLevel; }
    public void setExhaustion(float exhaustionLevel) { this.exhaustionLevel = exhaustionLevel; }
}
