package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;

/** Stand-in for Minecraft's LootItemConditionalFunction: a loot function that runs only when all its conditions pass. */
public abstract class LootItemConditionalFunction implements LootItemFunction {
    protected final LootItemCondition[] f_80676_;

    protected LootItemConditionalFunction(LootItemCondition[] conditions) { this.f_80676_ = conditions; }

    @Override
    public final ItemStack apply(ItemStack stack, LootContext context) {
        for (LootItemCondition condition : f_80676_) if (!condition.test(context)) return stack;
        return m_7372_(stack, context);
    }

    protected abstract ItemStack m_7372_(ItemStack stack, LootContext context);

    /** simpleBuilder */
    protected static Builder<?> m_80683_(Function<LootItemCondition[], LootItemFunction> constructor) { return new DummyBuilder(constructor); }

    public abstract static class Builder<T extends Builder<T>> implements LootItemFunction.Builder {
        private final List<LootItemCondition> conditions = new ArrayList<>();

        public T m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return m_6477_(); }

        protected abstract T m_6477_();

        protected LootItemCondition[] m_80699_() { return conditions.toArray(new LootItemCondition[0]); }
    }

    static final class DummyBuilder extends Builder<DummyBuilder> {
        private final Function<LootItemCondition[], LootItemFunction> constructor;

        DummyBuilder(Function<LootItemCondition[], LootItemFunction> constructor) { this.constructor = constructor; }

        @Override
        protected DummyBuilder m_6477_() { return this; }

        @Override
        public LootItemFunction m_7453_() { return constructor.apply(m_80699_()); }
    }

    /** Reads the "conditions" list (random_chance is the one condition this stand-in knows), then the function's own fields. */
    public abstract static class Serializer<T extends LootItemConditionalFunction> implements net.minecraft.world.level.storage.loot.Serializer<T> {
        /**
         * This stub's empty body writes nothing, whereas the game writes the function's conditions
         * into a "conditions" array.
         */
        @Override
        public void m_6170_(JsonObject json, T function, JsonSerializationContext context) {}

        @Override
        public final T m_7561_(JsonObject json, JsonDeserializationContext context) {
            List<LootItemCondition> conditions = new ArrayList<>();
            if (json.has("conditions")) {
                JsonArray array = json.getAsJsonArray("conditions");
                for (JsonElement element : array) {
                    JsonObject condition = element.getAsJsonObject();
                    String type = condition.get("condition").getAsString();
                    // This stub throws on any other condition type, whereas the game reads every
                    // registered condition type through the deserialization context.
                    if (!type.equals("minecraft:random_chance") && !type.equals("random_chance")) throw new IllegalArgumentException("Unknown loot condition " + type);
                    conditions.add(LootItemRandomChanceCondition.m_81927_(condition.get("chance").getAsFloat()).m_6409_());
                }
            }
            return m_6821_(json, context, conditions.toArray(new LootItemCondition[0]));
        }

        public abstract T m_6821_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions);
    }
}
