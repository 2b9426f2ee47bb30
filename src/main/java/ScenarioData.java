/**
 * Keeps one integer in the save slot keyed "SEN". The constructor loads it at once and leaves 0
 * when beginLoad reports no slot (-1), and saveScenario writes it back.
 */
public final class ScenarioData extends SaveBuffer {
   public int scenarioValue =0;

   public ScenarioData() {
      Trace.currentMethod = "scenario";
      this.loadScenario();
   }

   public final void saveScenario() {
      Trace.currentMethod = "save";
      this.beginSave("SEN");
      this.addInteger(this.scenarioValue);
      this.doSave();
   }

   private void loadScenario() {
      Trace.currentMethod = "load";
      this.beginLoad("SEN");
      if(this.saveSlot== -1) {
         return;
      }

      this.scenarioValue =this.getInteger();
      this.endLoad();
   }
}
