package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.AndroidCanvas;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;

/**
 * Класс BaseCanvas описывает Canvas приложение
 */
public class BaseCanvas extends AndroidCanvas
{
    private boolean bNeedRedraw = true; // флаг необходимости перерисовки

    /** Создает Canvas в текущем дисплее */
    public BaseCanvas()
    {
        // Device type 1 gets four key pairs; every other device type gets only the last of those
        // four pairs.
        if( getDeviceType() == 1)
        {
        
        	setKeyMap(
                    new int[][]
                         {
            				{1048562, 53},
                            {1048564, -7},
                            {1048565, -6},
                            {1048560, -7}
                         });            
            
            
            
        }
        else
        {
        	setKeyMap(
                    new int[][]
                         {
            				{1048560, -7}
                         });
        }
        
    }

    /** Отрисовывает объект на Canvas
     * @param g_ Graphics, на которое происходит вывод */
    public void paint(Graphics g_)
    {
        // Painting happens only after redraw() has set the flag, so a repaint the platform asks
        // for alone leaves the screen as it was.
        if( bNeedRedraw )
        {
            // The flag is cleared before paintProc runs, so a redraw() called during paintProc
            // still requests another paint.
            bNeedRedraw = false;
            paintProc(g_);
        }
    }

    /** Процедура отрисовки объекта на Canvas
     * @param g_ Graphics на которое происходит вывод */
    protected void paintProc(Graphics g_)
    {
    }

    /** Устанавливает новое состояние объекта, необходимое для его перерисовки */
    public final void redraw()
    {
        // Set the flag before repaint() so that the paint which follows passes the check in
        // paint().
        bNeedRedraw = true;
        repaint();
        serviceRepaints();
    }

    /** Процедура нажатия клавиш Canvas
     * @param keyCodeP_ код нажатой клавиши */
    protected void keyPressedProc(int keyCodeP_)
    {
    }

    /** Процедура отпускания клавиш Canvas */
    protected void keyReleasedProc(int keyCodeP_)
    {
    }

    /** Передает код нажатой клавиши в keyPressedProc */
    protected void keyPressed(int keyCode)
    {
        keyPressedProc(keyCode);
    }

    /** Передает код отпущенной клавиши в keyReleasedProc */
    protected void keyReleased(int keyCode)
    {
        keyReleasedProc(keyCode);
    }

}
