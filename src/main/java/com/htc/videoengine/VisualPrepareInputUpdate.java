/*
 * Runs on the visual schedule handler after a visual source finishes preparing, and refreshes the
 * input format of every transform node wired to that source. While holding the mVNodeMap lock it
 * scans all managed nodes. For each transform pin whose upstream node is the prepared source, it
 * calls updateInput with the source's output format. The updated nodes then go to updatePostNode,
 * and checkState lets the controller continue.
 */
package com.htc.videoengine;

import com.htc.videoengine.common.Common;
import com.htc.videoengine.interfaces.IVisualTransformNode;
import com.htc.videoengine.interfaces.IManagedNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class VisualPrepareInputUpdate implements Runnable
{

 public void run()
 {
  LinkedList<IVisualTransformNode> updatedNodes = new LinkedList<IVisualTransformNode>();
  synchronized(listener.controller.mVNodeMap)
  {
   int size = listener.controller.mVNodeMap.size();
   for(int i = 0; i < size; i++)
   {
    IManagedNode visualNode = listener.controller.mVNodeMap.valueAt(i); 
    if(visualNode.getNodeType() == Common.NodeType.Transform)
    {
     IVisualTransformNode transformnode = (IVisualTransformNode)visualNode;
     // A failure on one transform node is reported through error, but the scan goes on with the
     // remaining nodes.
     try
     {
      List<Integer> list = new ArrayList<Integer>(10);
      transformnode.getConnectedPins(list);
      int numPins = list.size();
      for(int j = 0; j < numPins; j++)
      {
       int pinIndex = list.get(j).intValue();
       if(ControllerImp.getPreNode(visualNode, pinIndex) == listener.visualSourceNode)
       {
        transformnode.updateInput(pinIndex, listener.visualSourceNode.getOutputFormat());
        // A node connected to the source on two pins is added twice.
        updatedNodes.add(transformnode);
       }
      }

     }
     catch(Exception exception)
     {
      exception.printStackTrace();
      listener.controller.error(exception);
     }
    }

   }

  }
  // Called after the lock is released, once every node has been scanned, even if some updates
  // failed.
  listener.controller.updatePostNode(updatedNodes);
  listener.controller.checkState();
 }

 final VisualPrepareListener listener;

 VisualPrepareInputUpdate(VisualPrepareListener listener)
 {
  this.listener = listener;
 }
}
