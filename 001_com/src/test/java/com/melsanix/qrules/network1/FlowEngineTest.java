/*
 * Builds small flow rulesets in memory from rom objects, runs each through FlowEngine, and checks
 * variable values, abort state, the order of the steps run and what a debug listener reports. The
 * helpers build on one another: var and number make operands, plus and fact combine them into
 * expressions and conditions, and taskRuleset puts one task action in a task that step 10 of the
 * main flow executes. Each test makes its own engine, adds any listeners before calling execute,
 * and reads the engine's state afterwards.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rete.DefaultReteDebugContext;
import com.melsanix.qrules.rom.AbortFlowAction;
import com.melsanix.qrules.rom.AssignTaskAction;
import com.melsanix.qrules.rom.ConditionalTaskAction;
import com.melsanix.qrules.rom.EndFlowAction;
import com.melsanix.qrules.rom.ExecuteTaskFlowAction;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.ForEachTaskAction;
import com.melsanix.qrules.rom.GotoFlowAction;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.IfThenBlockTA;
import com.melsanix.qrules.rom.LoopBreakTaskAction;
import com.melsanix.qrules.rom.LoopContinueTaskAction;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Step;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.WhileTaskAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

/**
 * Runs small flow rulesets through FlowEngine.
 */
public class FlowEngineTest extends TestCase {

    /**
     * Mediator given to every engine here; any attempt to apply another ruleset throws, so a flow
     * that reached outside its own ruleset would fail the test.
     */
    private static final IRuleEngineMediator NO_MEDIATOR = new IRuleEngineMediator() {
        public ExecutionData applyRuleset(String projectName, String rulesetName, ExecutionData data) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * A reference to a variable by name, wrapped in a SimpleExp so it can be an operand or the
     * left side of a fact.
     */
    private static SimpleExp var(String name) {
        return new SimpleExp(new VariableReference(name, null));
    }

    /**
     * A literal operand; the value is passed as a string such as "1" or "10".
     */
    private static SimpleExp number(String value) {
        return new SimpleExp(new Primitive(value));
    }

    /** name + addend */
    private static Expression plus(String name, SimpleExp addend) {
        // The operator is set on the second operand, so plus("counter", number("1")) reads counter
        // + 1. The addend object is changed in place, so each call needs a fresh SimpleExp.
        SimpleExpList list = new SimpleExpList();
        list.addToList(var(name));
        addend.setOperator("+");
        list.addToList(addend);
        return list;
    }

    /**
     * Comparators are the display strings used by the tests, such as "Less Than", "Equals" and
     * "In"; the right side is always a literal.
     */
    private static SimpleFact fact(String name, String comparator, String value) {
        SimpleFact fact = new SimpleFact();
        fact.setLValue(var(name));
        fact.setComparator(comparator);
        fact.setRValue(number(value));
        return fact;
    }

    /**
     * One condition with one action, used for both the if and the else-if branches of a
     * ConditionalTaskAction.
     */
    private static IfThenBlockTA block(SimpleFact fact, com.melsanix.qrules.rom.TaskAction action) {
        IfThenBlockTA block = new IfThenBlockTA();
        block.setFact(fact);
        block.addTaskAction(action);
        return block;
    }

    /**
     * The ruleset names its main flow "main" and the flow is given that same name here, so callers
     * need not name the flow themselves.
     */
    private static Ruleset flowRuleset(Flow main) {
        Ruleset rs = new Ruleset();
        rs.setName("flows");
        rs.setProjectName("project");
        rs.setType("FlowRuleset");
        rs.setMainFlowName("main");
        main.setName(new I18NString("main", null));
        rs.addFlow(main);
        return rs;
    }

    /**
     * A ruleset whose flow runs, as its only step, a task of the given name holding the action.
     */
    private static Ruleset taskRuleset(String name, com.melsanix.qrules.rom.TaskAction action) {
        // The task and the flow action that runs it are given the same name string.
        Task task = new Task();
        task.setName(new I18NString(name, null));
        task.addTaskAction(action);
        ExecuteTaskFlowAction runTask = new ExecuteTaskFlowAction();
        runTask.setTaskName(name);
        Flow main = new Flow();
        main.addStep(step(10, runTask));
        Ruleset rs = flowRuleset(main);
        rs.addTask(task);
        return rs;
    }

    /**
     * The step number is the target a goto names and the value StepTrail records.
     */
    private static Step step(int number, FlowAction action) {
        Step step = new Step(number);
        step.addFlowAction(action);
        return step;
    }

    public void testLoopWithContinueBreakAndConditionalBranches() throws Exception {
        // while (counter < 10) {
        //   counter = counter + 1;
        //   if (counter == 3) continue; else if (counter == 6) break; else others = others + 1;
        //   total = total + counter;
        // }
        WhileTaskAction loop = new WhileTaskAction();
        // The loop would allow counter up to 10, so counter ending at 6 can only come from the
        // break.
        loop.setFact(fact("counter", "Less Than", "10"));
        // The increment comes before the conditional, so the first pass tests counter as 1, not 0.
        loop.addTaskAction(new AssignTaskAction("counter", plus("counter", number("1"))));
        ConditionalTaskAction conditional = new ConditionalTaskAction();
        conditional.setIfThenBlock(block(fact("counter", "Equals", "3"), new LoopContinueTaskAction()));
        conditional.addElseIfThenBlock(block(fact("counter", "Equals", "6"), new LoopBreakTaskAction()));
        conditional.addElseTaskAction(new AssignTaskAction("others", plus("others", number("1"))));
        loop.addTaskAction(conditional);
        loop.addTaskAction(new AssignTaskAction("total", plus("total", var("counter"))));

        Ruleset rs = taskRuleset("count", loop);
        // All three variables start at 0, which the expected totals below assume.
        rs.addVariable(new Variable("counter", "int", number("0")));
        rs.addVariable(new Variable("total", "int", number("0")));
        rs.addVariable(new Variable("others", "int", number("0")));

        FlowEngine engine = new FlowEngine(rs, NO_MEDIATOR, null);
        engine.execute(new ArrayList());

        assertEquals(new Integer(6), engine.getVariableValue("counter"));
        // 1 + 2 + 4 + 5: the pass for 3 is cut short, the one for 6 ends the loop
        assertEquals(new Integer(12), engine.getVariableValue("total"));
        // the else branch runs for 1, 2, 4 and 5 only
        assertEquals(new Integer(4), engine.getVariableValue("others"));
        // The break ends only the loop, not the flow, so no abort is recorded.
        assertFalse(engine.wasExecutionAborted());
    }

    public void testForEachIntoAFlowVariable() throws Exception {
        // foreach item in 7 { total = total + item }, item being a variable of the ruleset
        SimpleFact in = new SimpleFact();
        in.setLValue(var("item"));
        in.setComparator("In");
        in.setRValue(number("7"));
        ForEachTaskAction loop = new ForEachTaskAction();
        loop.setFact(in);
        loop.addTaskAction(new AssignTaskAction("total", plus("total", var("item"))));

        // Both variables are declared on the ruleset; a total of 7 means one pass in which item
        // took the value 7.
        Ruleset rs = taskRuleset("sum", loop);
        rs.addVariable(new Variable("item", "int", number("0")));
        rs.addVariable(new Variable("total", "int", number("0")));

        FlowEngine engine = new FlowEngine(rs, NO_MEDIATOR, null);
        engine.execute(new ArrayList());
        assertEquals(new Integer(7), engine.getVariableValue("total"));
    }

    /**
     * Records the numbers of the steps run. A goto that lands on a wrong step can loop without
     * end, so a flow that runs away fails here instead.
     */
    private static class StepTrail extends FlowExecutionAdapter {
        /**
         * Entries such as "10 " are three characters, so a runaway flow crosses the limit of 100
         * on its 34th step (33 x 3 = 99, 34 x 3 = 102).
         */
        private StringBuffer steps = new StringBuffer();

        public void beforeExecute(Step step) {
            steps.append(step.getStepNumber()).append(' ');
            if (steps.length() > 100) {
                throw new AssertionFailedError("the flow does not end: " + steps);
            }
        }
    }

    /**
     * Stopped in a flow outside any task, the debugger lists the ruleset's global variables.
     */
    public void testDebuggerListsGlobalsOutsideTasks() throws Exception {
        Flow main = new Flow();
        main.addStep(step(10, new EndFlowAction()));
        Ruleset rs = flowRuleset(main);
        rs.addVariable(new Variable("counter", "int", number("0")));
        FlowEngine engine = new FlowEngine(rs, NO_MEDIATOR, null);
        // The debug listener is added before the listener that queries it, and the only flow
        // action runs in step 10, outside any task.
        final DebugFlowExecutionListener debug = new DebugFlowExecutionListener(new DefaultReteDebugContext(new Properties()), engine);
        final List names = new ArrayList();
        engine.addFlowExecutionListener(debug);
        engine.addFlowExecutionListener(new FlowExecutionAdapter() {
            public void beforeExecute(FlowAction flowAction) {
                names.addAll(debug.getVariableNames(false));
            }
        });
        engine.execute(new ArrayList());
        // One flow action means one call to getVariableNames, so the list holds the single global
        // exactly once.
        assertEquals(Collections.singletonList("counter"), names);
    }

    public void testGotoAbortAndExit() throws Exception {
        // Step 10 jumps to step 30, passing over step 20, whose abort would carry the message
        // "skipped".
        GotoFlowAction jump = new GotoFlowAction();
        jump.setTargetStepNumber(30);
        AbortFlowAction skipped = new AbortFlowAction();
        skipped.setMessage(new I18NString("skipped", null));
        AbortFlowAction stop = new AbortFlowAction();
        stop.setMessage(new I18NString("stop", null));
        Flow main = new Flow();
        main.addStep(step(10, jump));
        main.addStep(step(20, skipped));
        main.addStep(step(30, stop));

        FlowEngine engine = new FlowEngine(flowRuleset(main), NO_MEDIATOR, null);
        StepTrail trail = new StepTrail();
        engine.addFlowExecutionListener(trail);
        engine.execute(new ArrayList());
        // The trail proves that step 20 never ran.
        assertEquals("10 30 ", trail.steps.toString());
        assertTrue(engine.wasExecutionAborted());
        // The message comes from the abort at step 30.
        assertEquals("stop", engine.getAbortMessage());

        Flow exiting = new Flow();
        exiting.addStep(step(10, new EndFlowAction()));
        // The same "skipped" abort is reused at step 20; EndFlowAction at step 10 must stop the
        // flow before it.
        exiting.addStep(step(20, skipped));
        engine = new FlowEngine(flowRuleset(exiting), NO_MEDIATOR, null);
        trail = new StepTrail();
        engine.addFlowExecutionListener(trail);
        engine.execute(new ArrayList());
        assertEquals("10 ", trail.steps.toString());
        assertFalse(engine.wasExecutionAborted());
        // A flow that ends normally leaves no abort message.
        assertNull(engine.getAbortMessage());
    }
}
