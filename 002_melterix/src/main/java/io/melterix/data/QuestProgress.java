package io.melterix.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Прогресс по одному активному квесту: на какой стадии игрок и сколько
 * насчитано по каждой задаче стадии.
 */
public class QuestProgress {

    /** id квеста. */
    public String questId;
    /** Индекс текущей стадии. */
    public int stage;
    /** Счётчики по задачам текущей стадии: id задачи -> прогресс. */
    public Map<String, Integer> counters = new HashMap<>();
    /** Когда квест взяли. */
    public long startedAt;

    /**
     * This constructor is for Gson. Field initializers run, so counters starts empty when the JSON
     * has no counters key.
     */
    public QuestProgress() {
    }

    public QuestProgress(String questId, long startedAt) {
        this.questId = questId;
        this.stage = 0;
        this.startedAt = startedAt;
    }

    public int counter(String objectiveId) {
        // A missing objective counts as 0.
        return counters.getOrDefault(objectiveId, 0);
    }

    public void setCounter(String objectiveId, int value) {
        counters.put(objectiveId, value);
    }

    /** Переход на другую стадию: счётчики старой стадии сбрасываются. */
    public void advanceTo(int newStage) {
        // Counters are cleared even when newStage equals the current stage. The stage is not
        // range-checked.
        this.stage = newStage;
        this.counters.clear();
    }
}
